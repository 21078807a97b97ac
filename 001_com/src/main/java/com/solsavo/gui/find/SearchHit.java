/*
 * Leaf node recording one match: the part of the exchange it was found in, the match offsets, and
 * HTML-escaped snippets around the match. Only these snippets and the target's length are kept.
 * toString renders them as an HTML label. The node takes no children, has no location, and its
 * accept does nothing.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelVisitor;
import com.xk72.common.net.Location;
import com.xk72.util.HtmlEscaper;

import org.eclipse.jdt.annotation.NonNull;

public class SearchHit extends ModelNode2
{
    /**
     * Part of the exchange that matched: 1 request header, 2 request body,
     * 4 response header, 8 response body, 16 request URL.
     */
    @lombok.Getter
    private final int partMask;

    @lombok.Getter
    private final int matchStart;

    @lombok.Getter
    private final int matchEnd;

    private final String before;

    private final String matchText;

    private final String after;

    /**
     * Kept so that toString can tell whether more text follows the after snippet.
     */
    private final int textLength;

    public SearchHit(ModelNode2 parent, int partMask, int matchStart, int matchEnd, String target)
    {
        this.parent = parent;
        this.partMask = partMask;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
        this.textLength = target.length();

        StringBuilder buf = new StringBuilder(20);
        // The before snippet holds at most 10 characters: a match at 25 takes characters 15 to 24,
        // and one at 4 takes characters 0 to 3.
        if (matchStart > 10) {
            this.before = excerpt(target, matchStart - 10, matchStart, buf);
        } else {
            this.before = excerpt(target, 0, matchStart, buf);
        }
        // Matches longer than 20 characters are cut to their first 20 and get no after snippet;
        // shorter matches get up to 10 following characters. Example: start 5, end 8 and length 30
        // give characters 8 to 17.
        if (matchEnd - matchStart > 20) {
            matchText = excerpt(target, matchStart, matchStart + 20, buf).intern();
            this.after = "";
        } else {
            matchText = excerpt(target, matchStart, matchEnd, buf).intern();
            if (matchEnd + 10 < textLength) {
                after = excerpt(target, matchEnd, matchEnd + 10, buf);
            } else {
                after = excerpt(target, matchEnd, target.length(), buf);
            }
        }
    }

    public final @NonNull ModelNode2 getParentNode()
    {
        if (this.parent != null) {
            return this.parent;
        } else {
            throw new NullPointerException("ModelNodeHit doesn't have a parent");
        }
    }

    @Override
    public final void accept(ModelVisitor v)
    {
        // No-op
    }

    /**
     * Clears the shared buffer, then escapes each character from start up to, but not including,
     * end into it; toString copies out the result before the buffer is reused.
     */
    private static String excerpt(String value, int start, int end, StringBuilder buf)
    {
        buf.setLength(0);
        while (start < end) {
            char c = value.charAt(start);
            HtmlEscaper.appendEscaped(c, buf);
            start += 1;
        }
        return buf.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder("<html>");
        // A mask outside 1, 2, 4, 8 and 16 prints no part name, only the colon and the offset.
        switch (this.partMask) {
            case 1:
                buf.append("Request Header");
                break;
            case 2:
                buf.append("Request Body");
                break;
            case 4:
                buf.append("Response Header");
                break;
            case 8:
                buf.append("Response Body");
                break;
            case 16:
                buf.append("Request URL");
                break;
            default:
                break;
        }
        buf.append(":");
        buf.append(this.matchStart);
        buf.append("&nbsp;&nbsp;&nbsp;<i>");
        // A leading ellipsis appears only when the before snippet was cut, meaning the match
        // starts past offset 10.
        if (this.matchStart > 10) {
            buf.append("...&nbsp;");
        }
        buf.append(this.before);
        buf.append("<b style='background-color: #ff8888;'>");
        buf.append(this.matchText);
        buf.append("</b>");
        buf.append(this.after);
        // A trailing ellipsis marks a truncated match or text remaining after the after snippet.
        if (this.matchEnd - this.matchStart > 20 || this.matchEnd + 10 < this.textLength) {
            buf.append("&nbsp;...");
        }
        buf.append("</i></html>");
        return buf.toString();
    }

    @Override
    public final Location getLocation()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final synchronized void addChild(@NonNull ModelNode2 newChild)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final synchronized boolean removeChild(@NonNull ModelNode2 target)
    {
        throw new UnsupportedOperationException();
    }
}
