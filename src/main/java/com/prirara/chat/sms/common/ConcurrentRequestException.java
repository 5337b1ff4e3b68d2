/*
 * Checked exception with no message, cause or fields; only its type carries meaning.
 */
package com.prirara.chat.sms.common;

public class ConcurrentRequestException extends Exception {

    public ConcurrentRequestException() {
        super();
    }
}
