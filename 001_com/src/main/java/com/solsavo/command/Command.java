/*
 * Defines a command that receives a CharlesContext through initialize and runs through execute,
 * which may throw CommandException.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;

public interface Command {
   void initialize(CharlesContext context);

   boolean execute() throws CommandException;
}
