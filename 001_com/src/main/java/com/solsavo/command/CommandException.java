/*
 * Checked exception that carries only a message; Command.execute declares it.
 */
package com.solsavo.command;

public class CommandException extends Exception {
   private static final long serialVersionUID = 1L;

   public CommandException(String message) {
      super(message);
   }
}
