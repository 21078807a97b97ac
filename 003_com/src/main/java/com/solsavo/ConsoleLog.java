/*
 * Keeps recent console output in memory and passes each new line on to registered listeners.
 * redirectStreams wraps System.out and System.err so that writes still reach the original stream
 * and also feed a ConsoleLogStream bound to this log. appendMessage stores each line and notifies
 * the listeners. Listener registration, reads and appends all share the instance lock.
 */
package com.solsavo;

import com.solsavo.lib.TeeOutputStream;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class ConsoleLog {
  private static final ConsoleLog INSTANCE = new ConsoleLog();

  public static ConsoleLog getInstance() {
    return INSTANCE;
  }

  final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * Replaced by a fresh copy on each add instead of being modified, so a list being iterated in
   * appendMessage never changes under it.
   */
  private List<LogListener> listeners = new ArrayList<>();

  private List<String> lines = new LinkedList<>();
  private int lineCount = 0;

  /**
   * Each call wraps whatever the streams are at that moment, so a second call adds a second
   * capture path for every write.
   */
  public final void redirectStreams() {
    System.setOut(new PrintStream(new TeeOutputStream(System.out, new ConsoleLogStream(this))));
    System.setErr(new PrintStream(new TeeOutputStream(System.err, new ConsoleLogStream(this))));
  }

  public final synchronized void addListener(LogListener listener) {
    List<LogListener> newListeners = new ArrayList<>(listeners);
    newListeners.add(listener);
    listeners = newListeners;
  }

  public final synchronized List<String> getMessages() {
    // A read-only snapshot, so appends from other threads cannot disturb a reader's loop.
    return Collections.unmodifiableList(new ArrayList<>(lines));
  }

  synchronized void appendMessage(String msg) {
    lines.add(msg);
    lineCount++;
    // Caps history at 1000 lines: the 1001st append drops the oldest line, leaving 1000.
    if (lineCount > 1000) {
      lines.remove(0);
      lineCount--;
    }
    // Listeners run on the appending thread while the lock is held, so a slow listener delays
    // other appends and getMessages.
    for (LogListener listener : listeners) {
      listener.logMessage(msg);
    }
  }
}
