/*
 * Builds the HTML label for a past search. The label holds the escaped search text, then an italic
 * scope phrase, a parenthesised description of the where mask and a bold result count. Each of
 * those parts goes through wrap, so a part that comes out empty leaves no trace. getText returns
 * the raw search text, not the HTML, so it can be compared with plain editor text.
 */
package com.solsavo.gui.find;

import com.solsavo.lib.ConfiguredFormatter;
import com.xk72.util.HtmlEscaper;

import lombok.Getter;

/**
 * Pairs the FindOptions of a search with its result count, for display in the AdvancedFindDialog's
 * search combo box.
 */
public final class FindSummary {

    @Getter
    private final FindOptions options;
    /**
     * Number of hits the search produced; only its display is capped, the stored value is not.
     */
    private final int resultCount;

    public FindSummary(FindOptions options, int resultCount) {
        this.options = options;
        this.resultCount = resultCount;
    }

    public final String getText() {
        return options.getText();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");

        var text = options.getText();
        sb.append(HtmlEscaper.escape(text));

        var scope = options.getScope();
        var path = options.getPath();
        var which = options.getWhere();

        String scopeStr;
        // A null scope makes this switch throw NullPointerException. SESSION gives an empty
        // phrase, which wrap then drops entirely.
        switch (scope) {
            case PATH:
                scopeStr = " in " + path;
                break;
            case SELECTION:
                scopeStr = " in current selection";
                break;
            case SESSION:
                scopeStr = "";
                break;
            default:
                scopeStr = "recognised scope";
        }
        sb.append(wrap("<i>", scopeStr, "</i>"));
        // which is a bit mask: 1 req header, 2 req body, 4 resp header, 8 resp body, 16 url
        String str;
        // Every value from 1 to 31 has its own phrase built from the bits in the mask above.
        // Example: 5 = 1 | 4 means request and response headers and shows "headers", and 31 means
        // every part and shows nothing. Zero, negatives and values above 31 fall to the default
        // text.
        switch (which) {
            case 1:
                str = "req header";
                break;
            case 2:
                str = "req body";
                break;
            case 3:
                str = "requests";
                break;
            case 4:
                str = "resp header";
                break;
            case 5:
                str = "headers";
                break;
            case 6:
                str = "req body, resp header";
                break;
            case 7:
                str = "requests, resp header";
                break;
            case 8:
                str = "resp body";
                break;
            case 9:
                str = "req header, resp body";
                break;
            case 10:
                str = "bodies";
                break;
            case 11:
                str = "requests, resp body";
                break;
            case 12:
                str = "responses";
                break;
            case 13:
                str = "req header, responses";
                break;
            case 14:
                str = "req body, responses";
                break;
            case 15:
                str = "requests, responses";
                break;
            case 16:
                str = "urls";
                break;
            case 17:
                str = "urls, req header";
                break;
            case 18:
                str = "urls, req body";
                break;
            case 19:
                str = "urls, requests";
                break;
            case 20:
                str = "urls, resp header";
                break;
            case 21:
                str = "urls, headers";
                break;
            case 22:
                str = "urls, req body, resp header";
                break;
            case 23:
                str = "urls, requests, resp header";
                break;
            case 24:
                str = "urls, resp body";
                break;
            case 25:
                str = "urls, req header, resp body";
                break;
            case 26:
                str = "urls, bodies";
                break;
            case 27:
                str = "urls, requests, resp body";
                break;
            case 28:
                str = "urls, responses";
                break;
            case 29:
                str = "urls, req header, responses";
                break;
            case 30:
                str = "urls, req body, responses";
                break;
            case 31:
                str = "";
                break;
            default:
                str = "unrecognised where mask";
        }
        sb.append(wrap("(", str, ")"));
        // Counts above 100000 are capped in the text. Example: 250000 shows "more than", then
        // 100000 in the formatter's grouped form, then "results". Exactly 1 still reads "1
        // results".
        sb.append(wrap("<b>", resultCount > 100000
                ? "more than " + ConfiguredFormatter.current().formatGrouped(100000L) + " results"
                : ConfiguredFormatter.current().formatGrouped(resultCount) + " results", "</b>"));
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * An empty part returns "" with no separator or markup. Otherwise it is prefixed with &nbsp;
     * and wrapped in s1 and s2.
     */
    private static String wrap(String s1, String s, String s2) {
        // Example: wrap("(", "urls", ")") gives "&nbsp;(urls)", and wrap("(", "", ")") gives "".
        if (s.isEmpty()) {
            return s;
        }
        return "&nbsp;" + s1 + s + s2;
    }

}
