/*
 * Base action that asks a subclass for a Transferable and puts it on the system clipboard; a null
 * result copies nothing, and an IOException is shown in an error dialog anchored on the event
 * source. Request copies the recorded request text, and Response copies the response text or, for
 * a non-empty image response, the decoded image. Text and TextComponent copy a fixed string, or
 * the selection with the whole text as fallback. CurlCommand builds a curl line with double-quoted
 * arguments, escapes shell-special characters with backslashes, reads the decoded request body
 * text, and turns encoding failures into IOException.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.transaction.viewers.gen.ImageBodyViewer;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.CompressionUtils;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public abstract class CopyToClipboardAction extends AbstractAction {

  protected CopyToClipboardAction(final String name) {
    super(name);
  }

  protected abstract Transferable getBody() throws IOException;

  @Override
  public void actionPerformed(final ActionEvent e) {
    try {
      final Transferable body = getBody();
      if (body != null) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(body, null);
      }
    }
    catch (final IOException ioe) {
      ExtendedJOptionPane.showMessage((Component)e.getSource(), ioe, "Copy To Clipboard Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public static class Request extends CopyToClipboardAction {
    private final TransactionRecord transaction;

    public Request(final TransactionRecord transaction) {
      super("Copy Request");
      this.transaction = transaction;
    }

    @Override
    protected Transferable getBody() {
      final String requestText = transaction.getRequestText();
      // No request text gives null, so the clipboard is left as it was.
      return requestText != null ? new StringSelection(requestText) : null;
    }
  }

  public static class Response extends CopyToClipboardAction {
    private final TransactionRecord transaction;

    public Response(final TransactionRecord transaction) {
      super("Copy Response");
      this.transaction = transaction;
    }

    @Override
    protected Transferable getBody() throws IOException {
      // Copies an image only when a response header exists, the size is positive and the response
      // is recognised as an image; every other response falls back to text.
      if (transaction.getResponseHeader() != null && transaction.getResponseSize2() > 0 && ImageBodyViewer.isImageResponse(transaction)) {
        return new ImageTransferable(transaction.getDecodedResponseBody());
      }
      final String responseText = transaction.getResponseText();
      return responseText != null ? new StringSelection(responseText) : null;
    }
  }

  public static class Text extends CopyToClipboardAction {
    private final String text;

    public Text(final String text) {
      super("Copy Selection");
      this.text = text;
    }

    @Override
    protected Transferable getBody() {
      return new StringSelection(text);
    }
  }

  public static class TextComponent extends CopyToClipboardAction {
    private final JTextComponent component;

    public TextComponent(final JTextComponent component) {
      super("Copy Selection");
      this.component = component;
    }

    @Override
    protected Transferable getBody() {
      final String selectedText = component.getSelectedText();
      return new StringSelection(selectedText == null ? component.getText() : selectedText);
    }
  }

  public static class CurlCommand
    extends CopyToClipboardAction
  {
    /**
     * Shared by all instances and refilled on each construction; repeats have no effect.
     */
    private static final Set<String> skippedHeaders = new HashSet();
    private final TransactionRecord transaction;
  
    public CurlCommand(TransactionRecord t)
    {
      super("Copy cURL Request");
      skippedHeaders.add("Content-Length".toLowerCase());
      skippedHeaders.add("Transfer-Encoding".toLowerCase());
      skippedHeaders.add("Connection".toLowerCase());
      skippedHeaders.add("Content-Encoding".toLowerCase());
      skippedHeaders.add("Accept-Encoding".toLowerCase());
      this.transaction = t;
    }
  
    @Override
    protected Transferable getBody()
      throws IOException
    {
      StringBuilder dest = new StringBuilder();
      dest.append("curl ");
      boolean isURLEncodedForm = false;
      boolean useEncoding = false;
      Fields requestHeader = this.transaction.getRequestHeader();
      int i;
      // HTTP/2 requests carry host and cookies outside the ordinary fields, so they are emitted
      // first from the accessors.
      if ((requestHeader instanceof Http2Fields))
      {
        dest.append("-H \"Host: ").append(escapeQuotes(requestHeader.getHost())).append("\" ");
        String cookie = requestHeader.getCookies();
        if (cookie != null) {
          dest.append("-H \"Cookie: ").append(escapeQuotes(cookie)).append("\" ");
        }
      }
      for (i = 0; i < requestHeader.getFieldCount(); i++)
      {
        String fieldName = requestHeader.getFieldName(i);
        if (skippedHeaders.contains(fieldName.toLowerCase()))
        {
          if (fieldName.equalsIgnoreCase("Accept-Encoding"))
          {
            String field = requestHeader.getFieldValue(i);
            // Each Accept-Encoding header resets the flag, so the last one decides; --compressed
            // is set only when its normalized value matches gzip, compress, deflate, br or zstd.
            useEncoding = false;
            if (field != null)
            {
              String enc = CompressionUtils.normalizeEncoding(field);
              if ((enc == "gzip") || (enc == "compress") || (enc == "deflate") || (enc == "br") || (enc == "zstd")) {
                useEncoding = true;
              }
            }
          }
        }
        else if ((!(requestHeader instanceof Http2Fields)) || ((!fieldName.startsWith(":")) && (!fieldName.equalsIgnoreCase("Host")) && (!fieldName.equalsIgnoreCase("Cookie"))))
        {
          // A form-encoded Content-Type with a body is dropped and turns the body option into
          // --data.
          if ((this.transaction.hasRequestBody()) && ("Content-Type".equals(fieldName)) && ("application/x-www-form-urlencoded".equals(requestHeader.getFieldValue(i)))) {
            isURLEncodedForm = true;
          } else {
            dest.append("-H \"").append(escapeQuotes(fieldName));
            String fieldVale = requestHeader.getFieldValue(i);
            if (fieldVale == null) {
              // A null value is written as "Name;", which curl takes as a header with an empty
              // value.
              dest.append(";");
            } else {
              dest.append(": ").append(escapeQuotes(fieldVale));
            }
            dest.append("\" ");
          }
        }
      }
      if (this.transaction.hasRequestBody())
      {
        try
        {
          // Decoding the body can fail on its content encoding; that becomes an IOException, so
          // actionPerformed shows an error and nothing is copied.
          String requestBodyText = this.transaction.getRequestBodyText();
          if (isURLEncodedForm) {
            dest.append("--data ");
          } else {
            dest.append("--data-binary ");
          }
          dest.append('"');
          appendEscaped(dest, requestBodyText);
          dest.append('"');
        }
        catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e)
        {
          throw new IOException("Cannot represent unsupported content encoding");
        }
        dest.append(' ');
        // curl defaults to POST when data is given and to GET without it, so -X appears only for
        // other methods.
        if (!"POST".equals(this.transaction.getMethod())) {
          dest.append("-X ").append(this.transaction.getMethod()).append(' ');
        }
      }
      else if (!"GET".equals(this.transaction.getMethod()))
      {
        dest.append("-X ").append(this.transaction.getMethod()).append(' ');
      }
      if (useEncoding) {
        dest.append("--compressed ");
      }
      String url = this.transaction.getUrl().toExternalForm();
    
      dest.append("\"");
      // The URL is escaped in the same way as the headers and body.
      appendEscaped(dest, url);
      dest.append("\"");
    
      return new StringSelection(dest.toString());
    }
  
    private static String escapeQuotes(String in)
    {
      StringBuilder sb = new StringBuilder();
      appendEscaped(sb, in);
      return sb.toString();
    }
  
    /**
     * Puts a backslash before each double quote, backslash, dollar sign and backtick; for example
     * a"$b becomes a\"\$b, which the shell reads back as a"$b inside double quotes.
     */
    private static void appendEscaped(StringBuilder dest, String str)
    {
      for (int i = 0; i < str.length(); i++)
      {
        char c = str.charAt(i);
        // characters that keep a special meaning inside a double-quoted shell string
        if ((c == '"') || (c == '\\') || (c == '$') || (c == '`')) {
          dest.append('\\');
        }
        dest.append(c);
      }
    }
  }
}
