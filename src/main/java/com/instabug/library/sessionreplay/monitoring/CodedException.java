/*
 * Abstract checked exception that adds an error code string to a message and cause; the code is
 * fixed at construction and read through getErrorCode.
 */
package com.instabug.library.sessionreplay.monitoring;

public abstract class CodedException extends Exception {
   private final String errorCode;

   public CodedException(String code, String message, Throwable cause) {
      super(message, cause);
      this.errorCode = code;
   }

   public final String getErrorCode() {
      return this.errorCode;
   }
}
