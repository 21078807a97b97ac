package com.solsavo.gui.lib;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import com.xk72.common.util.BackgroundExecutor;

/**
 * Document listener with debounce logic: updates are collated and only
 * forwarded to {@link #onTextChanged(String)} after a 300ms idle period,
 * running on the Swing EDT.
 */
public abstract class DebouncedDocumentListener implements DocumentListener {

  final int delayMillis = 300;
  private final AtomicReference<String> pendingText = new AtomicReference<>();
  /**
   * volatile because it is written by document events and read by the background DebounceTask.
   */
  volatile long lastChangeTime = 0;

  /**
   * Called on the Swing EDT once the document has been idle for
   * {@link #delayMillis} milliseconds.
   *
   * @param text the current document contents
   */
  public abstract void onTextChanged(String text);

  @Override
  public void insertUpdate(DocumentEvent e) {
    this.onDocumentChanged(e.getDocument());
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    this.onDocumentChanged(e.getDocument());
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    this.onDocumentChanged(e.getDocument());
  }

  private static String getDocumentText(Document document) {
    try {
      return document.getText(0, document.getLength());
    } catch (BadLocationException e) {
      // A document that cannot be read counts as empty.
      return "";
    }
  }

  private void onDocumentChanged(Document document) {
    String text = getDocumentText(document);
    // Only the first change since the last flush starts a task; later changes just replace the
    // text and push back lastChangeTime.
    String previous = this.pendingText.getAndSet(text);
    this.lastChangeTime = System.currentTimeMillis();
    if (previous == null) {
      BackgroundExecutor.execute(new DebounceTask(this));
    }
  }

  protected final void flushPending() {
    // Clearing to null re-arms the listener, so the next change starts a new task. The text is
    // handed to the Swing thread.
    String pendingText = this.pendingText.getAndSet(null);
    if (pendingText != null) {
      SwingUtilities.invokeLater(new PendingTextUpdate(this, pendingText));
    }
  }
}
