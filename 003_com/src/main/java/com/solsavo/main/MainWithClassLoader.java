/*
 * Starts com.solsavo.main.Main by name through ApplicationLauncher.runMain with the loader from
 * getContextLoader, passing the arguments through unchanged.
 */
package com.solsavo.main;

import com.xk72.io.ApplicationLauncher;

public class MainWithClassLoader {
    protected MainWithClassLoader() {
    }

    public static void main(final String[] args) throws Throwable {
        ApplicationLauncher.runMain("com.solsavo.main.Main", args, ApplicationLauncher.getContextLoader());
    }
}
