/*
 * Shared base for JSON viewers that decides whether a transaction side holds JSON and parses text
 * into JSON values. canDisplay first checks the content type alone, then falls back to sniffing
 * the body. Sniffing strips comments and a JSONP callback wrapper, checks that the text opens with
 * an object or array, and finally parses the whole body. Subclasses use unwrapJsonp as the parser
 * that builds their content.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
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

public abstract class JsonContentViewer<@NonNull V extends TransactionViewer2> extends AbstractScrollPaneTransactionViewer<V>
{

	public JsonContentViewer(@NonNull Class<V> contentClass) {
		super(contentClass);
	}

	@Override
    public final TransactionViewer.ViewerContentType getContentType()
	{
		return TransactionViewer.ViewerContentType.JSON;
	}

	private static String stripComments(String src)
	{
		// Only lines that begin with // are dropped. Block comments are then removed non-greedily,
		// across line breaks because of DOTALL.
		Matcher m = RegexUtils.compileWithFlags( "^//.*$", Pattern.MULTILINE ).matcher( src );
		return RegexUtils.compileWithFlags( "/\\*.*?\\*/", Pattern.DOTALL ).matcher( m.replaceAll( "" ) ).replaceAll( "" );
	}

    protected static Object unwrapJsonp(String src)
    {
    	// A callback name made of letters, digits, underscores or dots, followed by parentheses,
    	// is peeled off, so cb.x({"a":1}); yields {"a":1}. Without a match, src is parsed as
    	// given.
    	Matcher m = RegexUtils.compileWithFlags("^\\s*[a-zA-Z0-9_\\.]+\\((.*)\\);?\\s*$", Pattern.DOTALL)
			.matcher(stripComments( src ));
    	return JsonUtils.parse(m.matches() ? m.group( 1 ) : src);
    }

	public static boolean isJsonContent(String header, Fields fields, byte[] body)
	{
		if (header == null)
			return false;

		if (ContentTypeUtils.isJson(header))
			return true;

    	// Script, plain text, HTML and octet-stream types, or an X-JSON header, qualify only when
    	// the body itself looks like JSON; a null body gives false.
    	if (ContentTypeUtils.isJavaScript(header) || header.equals("text/plain") || header.equals("text/html") ||
    			header.equals("application/octet-stream") || fields != null && fields.getField("X-JSON") != null)
    	{
    		return body != null ? isJsonBody(fields, body) : false;
    	}

		return false;
	}

    @Override
	public boolean canDisplay( @NonNull TransactionRecord transaction, @NonNull TransactionSide transactionSide ) {
    	String contentType = AbstractTransactionViewer.getHeaderText( transaction, transactionSide );
    	Fields fields = transaction.getHeaders( transactionSide );
		// The first call passes no body and settles declared JSON types; only after that is the
		// raw body read and sniffed.
		return isJsonContent( contentType, fields, null ) || isJsonContent( contentType, fields, getRawBody( transaction, transactionSide ) );
	}

    private static boolean isJsonBody(Fields fields, byte[] body)
    {
    	try
    	{
        	// Only the first 20 KiB (20480 bytes) are decoded for the quick check on the first
        	// character.
        	int len = Math.min(body.length, 20*1024);
        	String b = ContentTypeUtils.detectCharsetWithin(fields, body, len);

        	Matcher m;
        	// Unlike unwrapJsonp, this pattern needs no closing parenthesis, because the truncated
        	// prefix may have lost it.
        	b = (m = RegexUtils.compileWithFlags( "^\\s*[a-zA-Z0-9_\\.]+\\((.*)", Pattern.DOTALL).matcher(stripComments( b ))).matches() ?
        			m.group( 1 ) : b;
        	char first;
        	if((first = new JSONTokener(b).nextClean()) != '{' && first != '[')
        		return false;

        	// the whole body has to parse, not only its beginning
			unwrapJsonp( ContentTypeUtils.detectCharset(fields, body) );

        	return true;
    	}
    	catch(JSONException ex)
    	{
    		return false;
    	}
    }

}
