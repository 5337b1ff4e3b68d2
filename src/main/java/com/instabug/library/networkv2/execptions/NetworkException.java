/*
 * Unchecked exception wrapping a cause; the constructor takes the cause first and the message
 * second.
 */
package com.instabug.library.networkv2.execptions;

public final class NetworkException extends RuntimeException {
   public NetworkException(Throwable throwable, String message) {
      super(message, throwable);
   }
}
