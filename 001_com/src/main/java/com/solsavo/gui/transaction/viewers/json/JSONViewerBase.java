/*
 * Decides which bodies count as JSON and parses them for the JSON viewers. parseBody removes
 * comments and unwraps a name(...) callback before calling JsonUtils.parse. canView first trusts a
 * JSON content type without reading the body. For text-like types, octet-stream or an X-JSON
 * header, it sniffs the body: the start must open an object or array and the whole body must
 * parse.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.common.util.RegexUtils;
import com.xk72.json.JsonUtils;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONException;
import org.json.JSONTokener;

public abstract class JSONViewerBase<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> {

	public JSONViewerBase(@NonNull Class<V> viewerClass) {
		super(viewerClass);
	}

	@Override
	public TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.JSON;
	}

	private static String stripComments(String s) {
    	Pattern cStylePattern;
    	Matcher matcher;
    	
    	cStylePattern = RegexUtils.compileWithFlags("^//.*$", Pattern.MULTILINE);
    	matcher = cStylePattern.matcher(s);
    	    	
        s = matcher.replaceAll("");

    	cStylePattern = RegexUtils.compileWithFlags("/\\*.*?\\*/", Pattern.DOTALL);
    	matcher = cStylePattern.matcher(s);
        s = matcher.replaceAll("");
        
        return s;
    }

	protected static Object parseBody(String text) {
    	Pattern comboPattern;
    	Matcher comboMatcher;
    	
    	// Unwrap a JSONP style callback such as name(...);
    	comboPattern = RegexUtils.compileWithFlags("^\\s*[a-zA-Z0-9_\\.]+\\((.*)\\);?\\s*$", Pattern.DOTALL);
    	// For example, cb({"a":1}); yields group 1 as {"a":1}. When nothing matches, the original
    	// text is parsed as it was, with its comments still in it.
    	comboMatcher = comboPattern.matcher(stripComments(text));
    	
        return JsonUtils.parse(comboMatcher.matches() ? comboMatcher.group(1) : text);
    }

	public static boolean isJsonContent(String text, Fields headers, byte[] body) {
		// A null content type is never treated as JSON.
		if (text != null) {
			if (ContentTypeUtils.isJson(text)) {
				return true;
			} else if (
				ContentTypeUtils.isText(text) ||
				text.equals("text/plain") ||
				text.equals("text/html") ||
				text.equals("application/octet-stream") ||
				(headers != null && headers.getField("X-JSON") != null)
			) {
				// A text-like type with no body yields false, which is how canView's first call
				// avoids reading the body.
				if (body != null) {
					return looksLikeJson(headers, body);
				}
			}
		}

		return false;
	}

	private static boolean looksLikeJson(Fields headers, byte[] body) {
		String text;
		Pattern comboPattern;
    	Matcher comboMatcher;

    	try {
    		// Only the start of the body is checked for an object or array
			text = ContentTypeUtils.decodeRange(ContentTypeUtils.sniffCharset(headers, body), body, 0, Math.min(body.length, 20480));

	    	// Only the first 20480 bytes are decoded. Because of that, the callback pattern does
	    	// not require a closing parenthesis, since the cut may fall inside the call.
	    	comboPattern = RegexUtils.compileWithFlags("^\\s*[a-zA-Z0-9_\\.]+\\((.*)", Pattern.DOTALL);
	    	comboMatcher = comboPattern.matcher(stripComments(text));

	    	text = comboMatcher.matches() ? comboMatcher.group(1) : text;

			// nextClean returns the first character that is not whitespace. For example, cb([1,2])
			// gives [ and the whole body is then parsed.
			switch (new JSONTokener(text).nextClean()) {
				case '{':
				case '[':
					// The complete body is parsed; if the full parse fails, the JSONException
					// makes the result false.
					parseBody(ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(headers, body), body));
					return true;

				default:
					return false;
			}
    	} catch (JSONException err) {
    		return false;
    	}
	}

	@Override
	public boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		String contentType;
		Fields headers;

		contentType = formatHeaders(exchange, side);
		headers = exchange.getHeaders(side);

		// The first call passes no body, so a JSON content type alone decides the result and the
		// body is read only when needed.
		if (isJsonContent(contentType, headers, null)) {
			return true;
		}

		if (isJsonContent(contentType, headers, readBody(exchange, side))) {
			return true;
		}

		return false;
	}

}
