package com.solsavo.gui.utils;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.model.TransactionRecord;

import java.awt.Color;

/**
 * Utility for highlighting URLs as HTML.
 * Query parameters are highlighted using a repeating color palette so adjacent
 * parameters always get different colors.
 */
public final class UrlHighlighter {

    private static final Color[] palette = {
            new Color(0x1565C0), // blue
            new Color(0xE65100), // orange
            new Color(0x2E7D32), // green
            new Color(0x6A1B9A), // purple
            new Color(0x00838F), // teal/cyan
            new Color(0xC62828), // red
            new Color(0x4527A0), // indigo
            new Color(0xAD8601), // gold
    };

    // Lighter palette for 'color' mode in dark mode.
    private static final Color[] altPalette = {
            new Color(0x64B5F6), // light blue
            new Color(0xFFB74D), // light orange
            new Color(0x81C784), // light green
            new Color(0xCE93D8), // light purple
            new Color(0x4DD0E1), // light cyan
            new Color(0xEF9A9A), // light red
            new Color(0x9FA8DA), // light indigo
            new Color(0xFFD54F), // golden yellow
    };

    // Grayscale palette for 'mono' mode in light mode — two distinct shades of gray for contrast
    private static final Color[] grayPalette = {new Color(0x777777), new Color(0x999999)};

    // Grayscale palette for 'mono' mode in dark mode
    private static final Color[] monoPalette = {new Color(0xAAAAAA), new Color(0xCCCCCC)};

    // Light-mode palette used when colors are skipped — two shades so alternating params are distinguishable
    private static final Color[] darkGrayPalette = {new Color(0x555555), new Color(0x999999)};

    // Dark-mode palette used when colors are skipped
    private static final Color[] darkMonoPalette = {new Color(0xAAAAAA), new Color(0xCCCCCC)};

    /**
     * Highlights a URL string using color-per-param.
     * Returns an HTML-formatted string with query parameters colored in a repeating palette.
     *
     * @param darkMode true for dark mode; false for light mode
     * @param style the highlight style; NONE returns the URL unchanged, MONO uses grayscale, COLOR uses palette
     * @param skipColors true to use gray shades instead of the style's palette
     */
    public static String highlightUrlString(String url, boolean darkMode, UserInterfaceConfiguration.QueryParamHighlightStyle style, boolean skipColors) {
        // NONE returns the raw URL, with no html wrapper and no escaping.
        if (style == UserInterfaceConfiguration.QueryParamHighlightStyle.NONE) {
            return url;
        }
        StringBuilder buf = new StringBuilder("<html>");

        // Only the first '?' splits; any later '?' stays in the query text.
        int q = url.indexOf('?');
        if (q >= 0) {
            String before = url.substring(0, q);
            String after = url.substring(q + 1);
            appendHighlightedQuery(buf, before, after, darkMode, style, skipColors);
        } else {
            appendHighlightedQuery(buf, url, null, darkMode, style, skipColors);
        }

        buf.append("</html>");
        return buf.toString();
    }

    /**
     * Highlights a pre-parsed URL using the transaction's parsed components.
     * The query string is colored in the palette; the rest of the URL uses the default color.
     *
     * @param darkMode true for dark mode; false for light mode
     */
    public static String highlightParsedUrl(TransactionRecord tx, boolean darkMode, UserInterfaceConfiguration.QueryParamHighlightStyle style) {
        String path = tx.getPath();
        if (path == null) {
            // Without a path the plain toString is returned, not HTML.
            return tx.toString();
        }

        StringBuilder buf = new StringBuilder("<html>");

        if (tx.getMethod() != null) {
            buf.append(escapeHtml(tx.getMethod())).append(" ");
        }
        if (tx.getProtocol() != null) {
            buf.append(escapeHtml(tx.getProtocol())).append("://");
        }
        if (tx.getHost() != null) {
            buf.append(escapeHtml(tx.getHost()));
        }
        // -1 means no explicit port, so none is shown.
        if (tx.getPort() != -1) {
            buf.append(":").append(tx.getPort());
        }

        appendHighlightedQuery(buf, path, tx.getQuery(), darkMode, style, false);

        buf.append("</html>");
        return buf.toString();
    }

    private static void appendHighlightedQuery(StringBuilder buf, String pathPart, String query, boolean darkMode, UserInterfaceConfiguration.QueryParamHighlightStyle style, boolean skipColors) {
        buf.append(escapeHtml(pathPart));

        // An empty query emits nothing, so "a?" renders as just "a".
        if (query == null || query.isEmpty()) {
            return;
        }

        // Reached from highlightParsedUrl, which does not filter out NONE first.
        if (style == UserInterfaceConfiguration.QueryParamHighlightStyle.NONE) {
            buf.append("?").append(escapeHtml(query));
            return;
        }

        // Determine palette: skipColors uses gray shades; style picks mono vs color palette
        Color[] activePalette;
        if (skipColors) {
            // Even in "no color" mode, use distinct shades to distinguish parameters
            activePalette = darkMode ? darkMonoPalette : darkGrayPalette;
        } else if (style == UserInterfaceConfiguration.QueryParamHighlightStyle.COLOR) {
            activePalette = darkMode ? altPalette : palette;
        } else { // MONO
            activePalette = darkMode ? monoPalette : grayPalette;
        }

        // Split on '&' but preserve the structure
        String[] parts = query.split("&", -1);
        // The -1 limit keeps empty parts, so "a=1&&b=" yields ["a=1", "", "b="] and every '&' is
        // reproduced. Colors cycle by index: with eight colors the ninth parameter reuses blue,
        // and two-shade palettes alternate, so neighbours differ.
        for (int i = 0; i < parts.length; i++) {
            Color color = activePalette[i % activePalette.length];
            buf.append("<font color='").append(toHexColor(color)).append("'>");

            // The separator sits inside the parameter's font tag, so '?' or '&' takes that
            // parameter's color.
            if (i == 0) {
                buf.append("?");
            } else {
                buf.append("&amp;");
            }
            buf.append(escapeHtml(parts[i]));
            buf.append("</font>");
        }
    }

    private static String escapeHtml(String s) {
        // '&' is replaced first so the entities added for '<' and '>' are not escaped again.
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    private static String toHexColor(Color c) {
        // Example: new Color(0x1565C0) gives "#1565c0"; alpha is dropped.
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
}
