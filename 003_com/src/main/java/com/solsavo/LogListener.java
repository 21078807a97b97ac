/*
 * Callback interface through which ConsoleLog hands each appended console line to its listeners.
 */
package com.solsavo;

import java.util.EventListener;

public interface LogListener extends EventListener {

  void logMessage(String msg);

}
