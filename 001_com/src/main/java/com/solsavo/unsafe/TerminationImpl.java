/*
 * Hooks the guarded signal handler onto the TERM and INT signals, each with its own handler
 * instance, handled count and remembered previous handler.
 */
package com.solsavo.unsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

/**
 * oracle Hotspot specific
 */
public class TerminationImpl {

    private static final Logger log = LoggerFactory.getLogger("com.solsavo.unsafe.TerminationImpl");

    private TerminationImpl() {}

	
    public static void registerTerminateHook(TerminationGuard guard) {
        try {
            // Both installs share one try, so if TERM fails to install, INT is not attempted and
            // only the logged error remains.
            new ThrottledSignalHandler(guard).install(new Signal("TERM"));
            new ThrottledSignalHandler(guard).install(new Signal("INT"));
        } catch (Throwable th) {
            log.error("Failed to install terminate hooks: " + th, th);
        }
    }

}
