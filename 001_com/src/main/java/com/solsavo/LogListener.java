/*
 * Callback that ConsoleLog invokes with each message it appends.
 */
package com.solsavo;

import java.util.EventListener;

public interface LogListener extends EventListener {
    void logMessage(String message);
}
