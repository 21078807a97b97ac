/*
 * Builds the HTML label that summarises a finished search: the escaped search text, then an italic
 * scope note, a bracketed list of the searched parts and a bold result count. Each piece after the
 * text goes through wrapIfPresent, so an empty piece adds neither the piece nor a separator.
 * FindOptions supplies the text, scope, path filter and part mask, while the count is fixed at
 * construction.
 */
package com.solsavo.gui.find;

import com.solsavo.lib.ConfiguredFormatter;
import com.xk72.util.HtmlEscaper;

import lombok.Getter;

public final class FindDescription {
    @Getter
    private final FindOptions options;
    /**
     * Number of hits the label reports; it is only compared with 100,000 and formatted, never
     * changed.
     */
    private final int resultCount;

    public FindDescription(FindOptions findOptions, int resultCount) {
        this.options = findOptions;
        this.resultCount = resultCount;
    }

    /**
     * Returns the raw search text from the options, without the escaping that toString applies.
     */
    public final String getSearchText() {
        return this.options.getSearchText();
    }

    @Override
    public final String toString() {
        String searchText = this.options.getSearchText();
        String scopeText;
        // SESSION yields empty text, so wrapIfPresent adds nothing and the label carries no scope
        // note.
        switch (this.options.getScope()) {
            case SESSION:
                scopeText = "";
                break;
            case SELECTION:
                scopeText = " in current selection";
                break;
            case PATH:
                scopeText = " in " + this.options.getPathFilter();
                break;
            default:
                scopeText = "recognised scope";
        }

        scopeText = wrapIfPresent("<i>", scopeText, "</i>");
        String whereDescription;
        // mask bits: 1 req header, 2 req body, 4 resp header, 8 resp body, 16 urls
        switch (this.options.getWhereMask()) {
            case 1:
                whereDescription = "req header";
                break;
            case 2:
                whereDescription = "req body";
                break;
            case 3:
                whereDescription = "requests";
                break;
            case 4:
                whereDescription = "resp header";
                break;
            case 5:
                whereDescription = "headers";
                break;
            case 6:
                whereDescription = "req body, resp header";
                break;
            case 7:
                whereDescription = "requests, resp header";
                break;
            case 8:
                whereDescription = "resp body";
                break;
            case 9:
                whereDescription = "req header, resp body";
                break;
            case 10:
                whereDescription = "bodies";
                break;
            case 11:
                whereDescription = "requests, resp body";
                break;
            case 12:
                whereDescription = "responses";
                break;
            case 13:
                whereDescription = "req header, responses";
                break;
            case 14:
                whereDescription = "req body, responses";
                break;
            case 15:
                whereDescription = "requests, responses";
                break;
            case 16:
                whereDescription = "urls";
                break;
            case 17:
                whereDescription = "urls, req header";
                break;
            case 18:
                whereDescription = "urls, req body";
                break;
            case 19:
                whereDescription = "urls, requests";
                break;
            case 20:
                whereDescription = "urls, resp header";
                break;
            case 21:
                whereDescription = "urls, headers";
                break;
            case 22:
                whereDescription = "urls, req body, resp header";
                break;
            case 23:
                whereDescription = "urls, requests, resp header";
                break;
            case 24:
                whereDescription = "urls, resp body";
                break;
            case 25:
                whereDescription = "urls, req header, resp body";
                break;
            case 26:
                whereDescription = "urls, bodies";
                break;
            case 27:
                whereDescription = "urls, requests, resp body";
                break;
            case 28:
                whereDescription = "urls, responses";
                break;
            case 29:
                whereDescription = "urls, req header, responses";
                break;
            case 30:
                whereDescription = "urls, req body, responses";
                break;
            case 31:
                whereDescription = "";
                break;
            default:
                whereDescription = "unrecognised where mask";
        }

        whereDescription = wrapIfPresent("(", whereDescription, ")");
        // Counts above 100,000 are capped in the label: 250,000 gives "more than " plus the
        // formatted 100,000, while 42 gives the formatted 42 plus " results".
        String resultsString = this.resultCount > 100000 ? "more than " + ConfiguredFormatter.current().formatGrouped(100000L) + " results" : ConfiguredFormatter.current().formatGrouped(this.resultCount) + " results";
        String resultsText = wrapIfPresent("<b>", resultsString, "</b>");
        // Only the search text goes through HtmlEscaper. Example: PATH scope with filter "/api",
        // mask 16 and count 3 give the escaped text, then "&nbsp;<i> in
        // /api</i>&nbsp;(urls)&nbsp;<b>", the formatted 3 and " results</b>", all inside html
        // tags.
        return "<html>" + HtmlEscaper.escape(searchText) + scopeText + whereDescription + resultsText + "</html>";
    }

    /**
     * Empty text comes back unchanged, with no separator. Otherwise a non-breaking space leads, so
     * ("(", "urls", ")") gives "&nbsp;(urls)".
     */
    private static String wrapIfPresent(String prefix, String text, String suffix) {
        if (text.isEmpty()) {
            return text;
        } else {
            String separator = "&nbsp;";
            return separator + prefix + text + suffix;
        }
    }

}
