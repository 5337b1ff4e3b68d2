/*
 * Stand-in for the Smaato SDK (com.smaato.android.sdk:smaato-sdk), an ad service that is not
 * rebuilt: the SDK's log levels.
 */
package com.smaato.sdk.core.log;

public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR
}
