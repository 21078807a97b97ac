/*
 * Runnable that signals an invalid URL to the user: it gives look-and-feel error feedback, selects
 * the whole URL field and returns focus to it.
 */
package com.solsavo.gui.transaction.editors;

import java.util.Objects;

import javax.swing.UIManager;

final class FieldErrorFeedback implements Runnable {

    private URLEditorView target;

    FieldErrorFeedback(UrlEditor urlEditor, URLEditorView view) {
        target = view;
        Objects.requireNonNull(urlEditor);
    }

    /**
     * Meant to run later on the event thread; selecting all first lets the user type a whole new
     * URL over the rejected one.
     */
    public final void run() {
        UIManager.getLookAndFeel().provideErrorFeedback(this.target.urlField);
        this.target.urlField.selectAll();
        this.target.urlField.requestFocusInWindow();
    }
}
