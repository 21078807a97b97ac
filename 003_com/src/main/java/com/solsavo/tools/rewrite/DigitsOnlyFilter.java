/*
 * Restricts a Swing text document to digit characters by stripping everything else from inserted
 * or replacing text before it reaches the document.
 */
package com.solsavo.tools.rewrite;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

final class DigitsOnlyFilter extends DocumentFilter {

    @Override
    public final void insertString(DocumentFilter.FilterBypass filterBypass, int offset, String str, AttributeSet attributeSet) throws BadLocationException {
        String digits;
        // An insert with no digits left, such as "abc", is dropped entirely rather than inserting
        // an empty string.
        if (!(digits = digitsOf(str)).isEmpty()) {
            super.insertString(filterBypass, offset, digits, attributeSet);
        }
    }

    @Override
    public final void replace(DocumentFilter.FilterBypass filterBypass, int offset, int length, String str, AttributeSet attributeSet) throws BadLocationException {
        // Replace is always forwarded, even with an empty result, so pasting "x" over a selection
        // still deletes the selection.
        super.replace(filterBypass, offset, length, digitsOf(str), attributeSet);
    }

    /**
     * Character.isDigit also accepts non-ASCII decimal digits, and "a1b2" yields "12".
     */
    private static String digitsOf(String str) {
        if (str == null)
            return "";
        final StringBuilder sb = new StringBuilder(str.length());
        int i;
        char c;
        for (i = 0; i < str.length(); i += 1) {
            if (Character.isDigit(c = str.charAt(i))) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
