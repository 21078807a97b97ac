/*
 * Wraps a text area in a scroll pane whose height follows the text area but stops at maxHeight,
 * beyond which the content scrolls. A TextAreaResizeListener on the text area recomputes the sizes
 * when it is resized. Text, document and enabled calls go straight to the inner area.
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

    public ScrollableTextArea(@Nullable String string, int maxHeight) {
        this(new JTextArea(string), maxHeight);
    }

    public ScrollableTextArea(@NonNull JTextArea textArea, int maxHeight) {
        super(textArea);
        this.textArea = textArea;
        this.maxHeight = maxHeight;
        // The width is unbounded and the height is capped, so layouts can stretch it sideways
        // only.
        this.setMaximumSize(new Dimension(Integer.MAX_VALUE, maxHeight));
        updatePreferredSize();
        textArea.addComponentListener(new TextAreaResizeListener(this));
    }

    final void updatePreferredSize() {
        // Example: with maxHeight 120, a text area 80 high gives 80 and one 300 high gives 120.
        // Before layout the area's size is 0.
        int height = Math.min(textArea.getSize().height, maxHeight);
        this.setPreferredSize(new Dimension(getWidth(), height));
        this.setMinimumSize(new Dimension(0, height));
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        textArea.setText(text);
    }

    public Document getDocument() {
        return textArea.getDocument();
    }

    public @NonNull JTextArea getTextArea() {
        return textArea;
    }

    /**
     * The enabled state lives on the text area, not on the scroll pane.
     */
    @Override
    public boolean isEnabled() {
        return textArea.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        textArea.setEnabled(enabled);
    }
}
