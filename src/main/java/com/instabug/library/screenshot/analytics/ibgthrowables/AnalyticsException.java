/*
 * Checked exception that holds a message and the throwable that caused it.
 */
package com.instabug.library.screenshot.analytics.ibgthrowables;

public final class AnalyticsException extends Exception {
   public AnalyticsException(String message, Throwable cause) {
      super(message, cause);
   }
}
