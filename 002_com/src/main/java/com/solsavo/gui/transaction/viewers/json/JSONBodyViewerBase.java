/*
 * Decides whether a body is JSON and parses it, accepting comments and a JSON-P function wrapper;
 * subclasses choose the viewer state type passed to the constructor. canView first checks the
 * content type alone. For loose types such as text or JavaScript, it then samples the decoded body
 * for a leading brace or bracket and confirms with a full parse.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.app.common.util.RegexUtils;
import com.xk72.json.JsonUtils;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONException;
import org.json.JSONTokener;

public abstract class JSONBodyViewerBase<@NonNull V extends TransactionViewer2> extends AbstractTransactionViewer<V> {
	
	public JSONBodyViewerBase(final @NonNull Class<V> viewerStateKlass) {
		super(viewerStateKlass);
	}
	
	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.JSON;
	}
	
	private static String stripComments(final String s) {
		// MULTILINE makes ^ match at each line start, so only lines that begin with // are
		// removed; DOTALL with the lazy .*? lets a block comment span lines and end at its first
		// closing marker.
		final Pattern singleLineCommentPattern = RegexUtils.compile("^//.*$", Pattern.MULTILINE);
		final Pattern multiLineCommentPattern = RegexUtils.compile("/\\*.*?\\*/", Pattern.DOTALL);
		final String s2 = singleLineCommentPattern.matcher(s).replaceAll("");
		final String s3 = multiLineCommentPattern.matcher(s2).replaceAll("");
		return s3;
	}
	
	protected static Object parseJson(final String jsonString) {
		final Pattern regex = RegexUtils.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)\\);?\\s*$", Pattern.DOTALL);// strip possible wrapper function for JSON-P
		final Matcher m = regex.matcher(stripComments(jsonString));
		// For callback({"a":1}); group 1 is {"a":1}; when nothing matches, the input is parsed as
		// given rather than the stripped text.
		return JsonUtils.parse(m.matches() ? m.group(1) : jsonString);
	}
	
	public static boolean isJsonContent(final String contentTypeRoot, final Fields fields, final byte[] body) {
		if (contentTypeRoot != null) {
			if (ContentTypes.isJson(contentTypeRoot)) {
				return true;
			} else if (ContentTypes.isJavaScript(contentTypeRoot) || contentTypeRoot.equals("text/plain") || contentTypeRoot.equals("text/html")
					|| contentTypeRoot.equals("application/octet-stream") || fields != null && fields.getField("X-JSON") != null) {
				// Only the loose types, or an X-JSON header, lead to sniffing the body; a null
				// body, as canView passes on its first try, then yields false.
				if (body != null) {
					return JSONBodyViewerBase.looksLikeJson(fields, body);
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean canView(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
		final String contentTypeRoot = AbstractBodyViewer.getHeadersText(transaction, side);
		final Fields fields = transaction.getFields(side);
		// The headers alone are tried first with a null body; because of the short-circuit, the
		// decoded body is fetched only when that check fails.
		if (isJsonContent(contentTypeRoot, fields, null) || isJsonContent(contentTypeRoot, fields, getDecodedBody(transaction, side))) {
			return true;
		} else {
			return false;
		}
	}
	
	private static boolean looksLikeJson(final Fields headers, final byte[] body) {
		try {
			// At most the first 20 KiB (20480 bytes) are decoded for the quick check.
			final String decoded = ContentTypes.decodeBody(headers, body, Math.min(body.length, 20 * 1024));
			// This pattern has no closing parenthesis because the sample may be cut off before the
			// wrapper ends.
			final Pattern regex = RegexUtils.compile("^\\s*[a-zA-Z0-9_\\.]+\\((.*)", Pattern.DOTALL);// strip possible wrapper function for JSON-P
			final Matcher m = regex.matcher(stripComments(decoded));
			final String possibleJson = m.matches() ? m.group(1) : decoded;
			final JSONTokener tokener = new JSONTokener(possibleJson);
			final char c = tokener.nextClean();
			if (c != '{' && c != '[') {
				return false;
			}
			// parse the whole body to make sure it really is JSON
			final String str = ContentTypes.resolveCharset(headers, body);
			// The quick check has passed, so the full body is decoded and parsed; a JSONException
			// from either step means the body is not JSON.
			JSONBodyViewerBase.parseJson(str);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
