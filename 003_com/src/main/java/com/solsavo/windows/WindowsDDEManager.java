package com.solsavo.windows;

import com.xk72.io.ApplicationLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsDDEManager {
    static final Logger logger = LoggerFactory.getLogger(WindowsDDEManager.class);

    private WindowsDDEManager() {
    }

    public static void execute(String file) {
        try {
            // The nested class's main runs through the context class loader, and any Throwable is
            // logged rather than passed to the caller.
            ApplicationLauncher.runMain(WindowsDDEManager$Execute.class.getName(), new String[]{file}, ApplicationLauncher.getContextLoader());
        } catch (Throwable t) {
            logger.error("WindowsDDEManager failed to execute: " + t, t);
        }
    }

    public static void activate(String command) {
        try {
            // The command is not passed on; Activate receives null arguments.
            ApplicationLauncher.runMain(WindowsDDEManager$Activate.class.getName(), null, ApplicationLauncher.getContextLoader());
        } catch (Throwable t) {
            logger.error("WindowsDDEManager failed to activate: " + t, t);
        }
    }

}
