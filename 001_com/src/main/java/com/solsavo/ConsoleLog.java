/*
 * Keeps an in-memory history of recent console lines and passes each stored line to registered
 * listeners. redirectConsole tees standard out and standard error, so text still reaches the
 * original streams while a copy goes to a ConsoleLogStream bound to this log. appendMessage stores
 * a line, trims the history and notifies listeners; getMessages hands out snapshots.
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
    private static final ConsoleLog instance = new ConsoleLog();

    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private List<LogListener> logListeners;
    private List<String> messages;
    private int messageCount;

    public static ConsoleLog getInstance() {
        return instance;
    }

    public ConsoleLog() {
        this.logListeners = new ArrayList<>();
        this.messages = new LinkedList<>();
    }

    public final void redirectConsole() {
        System.setOut(new PrintStream(new TeeOutputStream(System.out, new ConsoleLogStream(this))));
        System.setErr(new PrintStream(new TeeOutputStream(System.err, new ConsoleLogStream(this))));
    }

    /**
     * The list is copied and replaced rather than mutated, so a reference taken earlier keeps its
     * old contents.
     */
    public final synchronized void addLogListener(LogListener listener) {
        final List<LogListener> logListeners2;
        logListeners2 = new ArrayList<>(logListeners);
        logListeners2.add(listener);
        this.logListeners = logListeners2;
    }


    /**
     * Returns a read-only copy, so callers can iterate over it without holding this lock.
     */
    public final synchronized List<String> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    private synchronized void appendMessage(final String message) {
        messages.add(message);

        // keep at most 1000 messages, dropping the oldest
        if (++messageCount > 1000) {
            // messageCount mirrors the list size, so the 1001st add drops the head; removing the
            // head of a linked list is a constant-time step.
            messages.remove(0);
            messageCount--;
        }

        // Listeners run on the appending thread while this object's lock is held.
        for (LogListener logListener : logListeners) {
            logListener.logMessage(message);
        }
    }
}
