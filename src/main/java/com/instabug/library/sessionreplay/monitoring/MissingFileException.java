/*
 * Checked exception whose message is the file name followed by " Doesn't exist.".
 */
package com.instabug.library.sessionreplay.monitoring;

public final class MissingFileException extends Exception {
   public MissingFileException(String fileName) {
      super(fileName + " Doesn't exist.");
   }
}
