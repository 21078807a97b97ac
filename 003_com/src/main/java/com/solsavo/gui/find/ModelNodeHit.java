/*
 * Represents one regex match inside a transaction as a leaf node. It keeps which part was searched
 * (flags), the match offsets, and HTML-escaped snippets of the match and its surroundings, all
 * built once in the constructor. toString renders these as one HTML line with the match
 * highlighted. accept does nothing, and location and child operations throw
 * UnsupportedOperationException.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelVisitor;
import com.xk72.common.net.Location;
import com.xk72.util.HtmlEscaper;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public class ModelNodeHit extends ModelNode2 {

    /**
     * start and end are character offsets into the searched content, with end exclusive, as the
     * snippet loop uses them.
     */
    @Getter
    private final int flags, start, end;
    private final int textLength;
    private final String match, prefix, suffix;

    /**
     * Example: with 100 chars of content and a match from 30 to 35, the prefix covers 20 to 30,
     * the match 30 to 35 and the suffix 35 to 45. A match longer than 20 chars is cut to its first
     * 20 and gets no suffix. Near either end of the text the windows shrink to the text bounds.
     */
    public ModelNodeHit(ModelNode2 parentNode, int flags, int start, int end, String content) {
        this.parent = parentNode;
        this.flags = flags;
        this.start = start;
        this.end = end;
        this.textLength = content.length();

        StringBuilder sb = new StringBuilder(20);
        if (this.start > 10) {
            this.prefix = escapeSegment(content, this.start - 10, this.start, sb);
        } else {
            this.prefix = escapeSegment(content, 0, this.start, sb);
        }
        if (this.end - this.start > 20) {
            // Interned, so hits with equal match text share one String instance.
            this.match = escapeSegment(content, start, start + 20, sb).intern();
            this.suffix = "";
        } else {
            this.match = escapeSegment(content, start, end, sb).intern();
            if (this.end + 10 < this.textLength) {
                this.suffix = escapeSegment(content, this.end, this.end + 10, sb);
            } else {
                this.suffix = escapeSegment(content, this.end, content.length(), sb);
            }
        }
    }

    @Override
    public final void accept(ModelVisitor visitor) {
    }

    public final @NonNull
    ModelNode2 getParent2() {
        var parent = this.parent;
        if (parent == null) {
            throw new NullPointerException("ModelNodeHit doesn't have a parent");
        }
        return parent;
    }

    /**
     * Clears the shared builder first, so each call returns only its own segment, HTML-escaping
     * the chars from start up to end.
     */
    private static String escapeSegment(String content, int start, int end, StringBuilder sb) {
        sb.setLength(0);
        for (var i = start; i < end; i++) {
            var c = content.charAt(i);
            HtmlEscaper.appendEscaped(c, sb);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("<html>");
        // Only the five single-bit flags get a label; any other value adds no label and goes
        // straight to the colon.
        switch (this.flags) {
            case 1:
                sb.append("Request Header");
                break;
            case 2:
                sb.append("Request Body");
                break;
            case 4:
                sb.append("Response Header");
                break;
            case 8:
                sb.append("Response Body");
                break;
            case 16:
                sb.append("Request URL");
                break;
        }
        sb.append(":").append(this.start);
        sb.append("&nbsp;&nbsp;&nbsp;<i>");
        // The ellipses follow the constructor's cuts. The leading one appears when the prefix was
        // trimmed. The trailing one appears when the match was cut or the suffix stopped short of
        // the text's end.
        if (this.start > 10) {
            sb.append("...&nbsp;");
        }
        sb.append(this.prefix);
        sb.append("<b style='background-color: #ff8888;'>").append(match).append("</b>");
        sb.append(this.suffix);
        if (this.end - this.start > 20 || this.end + 10 < this.textLength) {
            sb.append("&nbsp;...");
        }
        sb.append("</i></html>");
        return sb.toString();
    }

    // unsupported operations

    @Override
    public final Location toLocation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final synchronized void addChild(@NonNull ModelNode2 child) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final synchronized boolean removeChild(@NonNull ModelNode2 child) {
        throw new UnsupportedOperationException();
    }

}
