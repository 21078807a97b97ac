/*
 * Scroll pane around a text area that grows with the text area's height up to maxHeight and
 * scrolls beyond it; text and enabled-state calls go straight to the inner area.
 */
package com.solsavo.gui.lib;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ScrollableTextArea extends JScrollPane {
  private final @NonNull JTextArea textArea;
  private final int maxHeight;

  public ScrollableTextArea(int maxHeight) {
    this(new JTextArea(), maxHeight);
  }

  public ScrollableTextArea(@Nullable String text, int maxHeight) {
    this(new JTextArea(text), maxHeight);
  }

  public ScrollableTextArea(@NonNull JTextArea textArea, int maxHeight) {
    super(textArea);
    this.textArea = textArea;
    this.maxHeight = maxHeight;
    // Unbounded maximum width lets layouts stretch it horizontally while capping its height.
    this.setMaximumSize(new Dimension(Integer.MAX_VALUE, this.maxHeight));
    this.updateHeight();
    // A component listener on the text area lets its later resizes update this pane's height.
    textArea.addComponentListener(new TextAreaResizeListener(this));
  }

  final void updateHeight() {
    // Clamps to maxHeight; e.g. a 300-pixel text area with maxHeight 120 gives a preferred and
    // minimum height of 120, and the rest scrolls.
    int height = Math.min(this.textArea.getSize().height, this.maxHeight);
    // Reuses the current width so only the height is constrained.
    this.setPreferredSize(new Dimension(this.getWidth(), height));
    this.setMinimumSize(new Dimension(0, height));
  }


  public String getText() {
    return this.textArea.getText();
  }

  public void setText(String text) {
    this.textArea.setText(text);
  }

  public Document getDocument() {
    return this.textArea.getDocument();
  }

  public @NonNull JTextArea getTextArea() {
    return this.textArea;
  }

  @Override
  public boolean isEnabled() {
    return this.textArea.isEnabled();
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.textArea.setEnabled(enabled);
  }
}
