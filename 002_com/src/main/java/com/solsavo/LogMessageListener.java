/*
 * Listener that receives each log message as a string.
 */
package com.solsavo;

import java.util.EventListener;

public interface LogMessageListener extends EventListener {
    void logMessage(String message);
}
