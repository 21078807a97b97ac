/*
 * Prints a fixed product label followed by the context's version name to standard output and
 * always succeeds. setContext must be called first, because execute reads the context.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;

public final class VersionCommand implements CharlesCommand {
    private CharlesContext context;

    @Override
    public final boolean execute() {
        System.out.println("Charles Proxy " + this.context.getVersionName());
        return true;
    }

    @Override
    public final void setContext(CharlesContext context) {
        this.context = context;
    }
}
