/*
 * Keeps only digits in text typed or pasted into a Swing document. Both the insert path and the
 * replace path run their text through filterDigits before it reaches the document.
 */
package com.solsavo.tools.rewrite;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

final class DigitsOnlyDocumentFilter extends DocumentFilter {
    @Override
    public final void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        String filtered = filterDigits(string);
        // If no digits survive, the insert is dropped entirely and the document is left untouched.
        if (!filtered.isEmpty()) {
            super.insertString(fb, offset, filtered, attr);
        }
    }

    @Override
    public final void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        String filtered = filterDigits(text);
        // A replace always goes ahead, even when nothing survives. For example, selecting "12" and
        // typing "a" removes "12" and inserts nothing.
        super.replace(fb, offset, length, filtered, attrs);
    }

    private static String filterDigits(String text) {
        // A replace that is a pure deletion can pass null text; it becomes an empty string here.
        if (text == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder(text.length());

            for (int i = 0; i < text.length(); ++i) {
                char c = text.charAt(i);
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
                if (Character.isDigit(c)) {
                    sb.append(c);
                }
            }

            return sb.toString();
        }
    }
}
