/*
 * Renders request URLs as Swing HTML label text in which each query parameter gets its own colour.
 * Both public methods pass the text before the query and the query itself to appendHighlightedUrl.
 * That method picks a palette from the style, the background and whether host and scheme are
 * included, then cycles its colours over the parameters.
 */
package com.solsavo.gui.utils;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.model.TransactionRecord;

import java.awt.Color;

public final class HtmlUrlFormatter {

	private static final Color[] darkPalette = { new Color(0x1565c0), new Color(0xe65100),
			new Color(0x2e7d32), new Color(0x6a1b9a), new Color(0x00838f),
			new Color(0xc62828), new Color(0x4527a0), new Color(0xad8601) };

	private static final Color[] brightPalette = { new Color(0x64b5f6), new Color(0xffb74d),
			new Color(0x81c784), new Color(0xce93d8), new Color(0x4dd0e1), new Color(0xef9a9a),
			new Color(0x9fa8da), new Color(0xffd54f) };

	private static final Color[] darkGrayPalette = { new Color(0x777777), new Color(0x999999) };

	private static final Color[] lightGrayPalette = { new Color(0xaaaaaa), new Color(0xcccccc) };

	private static final Color[] subduedPalette = { new Color(0x555555), new Color(0x999999) };

	private static final Color[] subduedLightPalette = { new Color(0xaaaaaa), new Color(0xcccccc) };

	public static String highlightQueryString(String requestUrl, boolean lightBackground,
			UserInterfaceConfiguration.QueryParamHighlightStyle highlightStyle,
			boolean includeHostAndScheme) {
		if (highlightStyle == UserInterfaceConfiguration.QueryParamHighlightStyle.NONE) {
			// The NONE style returns the URL as given, with no html wrapping or escaping.
			return requestUrl;
		}

		StringBuilder result = new StringBuilder();
		result.append("<html>");
		// Splits at the first '?' only; any later '?' stays inside the query.
		int startOfQueryString = requestUrl.indexOf('?');
		if (startOfQueryString >= 0) {
			appendHighlightedUrl(result, requestUrl.substring(0, startOfQueryString),
					requestUrl.substring(startOfQueryString + 1), lightBackground, highlightStyle,
					includeHostAndScheme);
		}
		else {
			appendHighlightedUrl(result, requestUrl, null, lightBackground, highlightStyle,
					includeHostAndScheme);
		}
		result.append("</html>");
		return result.toString();
	}

	public static String formatRequestUrl(TransactionRecord tx, boolean lightBackground,
			UserInterfaceConfiguration.QueryParamHighlightStyle highlightStyle) {
		String queryStringRemoved = tx.getPath();
		if (queryStringRemoved == null) {
			// Without a path, the record's own string form is shown, unformatted.
			return tx.toString();
		}

		StringBuilder url = new StringBuilder();
		url.append("<html>");
		if (tx.getMethod() != null) {
			url.append(escapeHtml(tx.getMethod())).append(" ");
		}
		if (tx.getProtocol() != null) {
			url.append(escapeHtml(tx.getProtocol())).append("://");
		}
		if (tx.getHost() != null) {
			url.append(escapeHtml(tx.getHost()));
		}
		// A port of -1 is omitted.
		if (tx.getPort() != -1) {
			url.append(":").append(tx.getPort());
		}
		appendHighlightedUrl(url, queryStringRemoved, tx.getQuery(), lightBackground, highlightStyle,
				false);
		url.append("</html>");
		return url.toString();
	}

	private static void appendHighlightedUrl(StringBuilder result, String pathAndHost,
			String queryString, boolean lightBackground,
			UserInterfaceConfiguration.QueryParamHighlightStyle highlightStyle,
			boolean includeHostAndScheme) {
		result.append(escapeHtml(pathAndHost));
		// A null or empty query appends nothing, so a URL ending in '?' is shown without it.
		if (queryString != null && !queryString.isEmpty()) {
			if (highlightStyle == UserInterfaceConfiguration.QueryParamHighlightStyle.NONE) {
				result.append("?").append(escapeHtml(queryString));
			}
			else {
				Color[] palette;
				// Including host and scheme selects a subdued palette whatever the style.
				if (includeHostAndScheme) {
					palette = lightBackground ? subduedLightPalette : subduedPalette;
				}
				else {
					if (highlightStyle == UserInterfaceConfiguration.QueryParamHighlightStyle.COLOR) {
						palette = lightBackground ? brightPalette : darkPalette;
					}
					else {
						palette = lightBackground ? lightGrayPalette : darkGrayPalette;
					}
				}
				// The -1 limit keeps trailing empty parameters, so a=1& yields a second, empty
				// segment.
				String[] params = queryString.split("&", -1);
				for (int i = 0; i < params.length; i++) {
					// Colours repeat: three parameters with a two-colour gray palette use the
					// first, second, then first colour.
					Color color = palette[i % palette.length];
					result.append("<font color='").append(toHexColor(color)).append("'>");
					// The separator sits inside the font tag so it takes the parameter's colour.
					result.append(i == 0 ? "?" : "&amp;");
					result.append(escapeHtml(params[i]));
					result.append("</font>");
				}
			}
		}
	}

	private static String escapeHtml(String text) {
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String toHexColor(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

}
