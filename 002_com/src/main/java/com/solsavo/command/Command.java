/*
 * Contract for a command: it receives a context, and execute returns whether it succeeded.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;

public interface Command {

    boolean execute() throws CommandException;

    void setContext(CharlesContext context);
}
