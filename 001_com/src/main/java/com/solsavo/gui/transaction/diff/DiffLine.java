package com.solsavo.gui.transaction.diff;

import lombok.Getter;

/**
 * Class representing a single line in a diff. A single line can either be present
 * in the left text only, the right line only, or in both left and right
 */
@Getter
public final class DiffLine {

    // Any object. It will be converted to text with toString()
    private final Object leftText;
    /**
     * Line numbers are 0-based and -1 means the line does not exist on that side; toString then
     * omits the number and text, and otherwise prints index 0 as 1.
     */
    private final Object rightText;
    private final int leftLine;
    private final int rightLine;

    /**
     * Kind 0 prints a blank marker, 1 '>', 2 '<' and 3 '|'; any other value prints no marker at
     * all.
     */
    private final int kind;

    public DiffLine(final Object leftText, final int leftLine, final Object rightText, final int rightLine, final int kind) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.kind = kind;
        this.leftLine = leftLine;
        this.rightLine = rightLine;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (leftLine != -1) {
            sb.append(leftLine + 1);
            sb.append(' ');
            sb.append(leftText);
        }
        switch (kind) {
            case 0:
                sb.append("   ");
                break;
            case 1:
                sb.append(" > ");
                break;
            case 2:
                sb.append(" < ");
                break;
            case 3:
                sb.append(" | ");
                break;
            default:
        }
        if (rightLine != -1) {
            sb.append(rightLine + 1);
            sb.append(' ');
            sb.append(rightText);
        }
        return sb.toString();
    }


}
