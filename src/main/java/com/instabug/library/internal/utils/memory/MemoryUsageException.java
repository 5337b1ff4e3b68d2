/*
 * Checked exception that carries only a message and has no cause.
 */
package com.instabug.library.internal.utils.memory;

public final class MemoryUsageException extends Exception {
   public MemoryUsageException(String message) {
      super(message);
   }
}
