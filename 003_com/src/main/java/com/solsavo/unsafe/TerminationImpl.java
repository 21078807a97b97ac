package com.solsavo.unsafe;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

public class TerminationImpl {

    @Generated private static final Logger logger = LoggerFactory.getLogger("com.solsavo.unsafe.TerminationImpl");

    private TerminationImpl() {}

    public static void registerTerminateHook(TerminationHook th) {
        try {
            new TerminationSignalHandler(th).install(new Signal("TERM"));
            new TerminationSignalHandler(th).install(new Signal("INT"));
        } catch (Throwable t) {
            logger.error("Failed to install terminate hooks: " + t, t);
        }
    }

}
