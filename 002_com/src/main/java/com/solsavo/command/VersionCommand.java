/*
 * Prints the product name followed by the version name taken from the context; setContext must be
 * called before execute.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;

public final class VersionCommand implements Command {

    private CharlesContext context;

    @Override
    public boolean execute() {
        System.out.println("Charles Proxy " + context.getVersionName());
        return true;
    }

    @Override
    public void setContext(final CharlesContext context) {
        this.context = context;
    }

}
