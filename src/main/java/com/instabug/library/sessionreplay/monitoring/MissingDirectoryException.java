/*
 * Checked exception whose message is the directory name followed by " Doesn't exist.".
 */
package com.instabug.library.sessionreplay.monitoring;

public final class MissingDirectoryException extends Exception {
   public MissingDirectoryException(String directoryName) {
      super(directoryName + " Doesn't exist.");
   }
}
