package com.solsavo.unsafe;

import java.lang.reflect.Method;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TerminationHooks {

    @Generated private static final Logger logger = LoggerFactory.getLogger("com.solsavo.unsafe.Termination");

    /**
     * Register a hook that is called on application termination.
     */
    public static void register(TerminationHook terminationHook) {
        try {
            Class< ? > impl = Class.forName("com.solsavo.unsafe.TerminationImpl");
            Method m = impl.getMethod("registerTerminateHook", TerminationHook.class);
            m.invoke(null, terminationHook);
        } catch (Throwable t) {
            logger.error("Failed to register terminate hook: " + t);
        }
    }

}
