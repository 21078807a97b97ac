package com.solsavo.unsafe;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
    Registers termination hooks for signals such as SIGTERM and SIGINT. The
    implementation is looked up reflectively, so the sun.misc classes are only
    touched when they are available.
 */
public final class TerminationHooks {

    private static final Logger log = LoggerFactory.getLogger("com.solsavo.unsafe.Termination");

    /**
     * 
     * @param guard tests whether the termination can continue
     */
    public static void register(TerminationGuard guard) {
        try { 
            // assume Hotspot, which operates through sun.misc
            Class<?> implClass = Class.forName("com.solsavo.unsafe.TerminationImpl");
            Method impl = implClass.getMethod("registerTerminateHook", TerminationGuard.class);
            // Null receiver because registerTerminateHook is static.
            impl.invoke(null, guard);
        } catch (Throwable th) {
            log.error("Failed to register terminate hook: " + th);
        }
    }
}
