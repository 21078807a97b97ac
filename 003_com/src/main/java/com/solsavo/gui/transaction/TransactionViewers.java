/*
 * Static factories that build ordered lists of request and response viewers and editors for the
 * transaction panels. Each call creates a new ArrayList of newly constructed instances, so callers
 * may reorder or extend it and no viewer instance is shared between two lists. The order of the
 * add calls is the order of the returned list.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.editors.CookieEditor;
import com.solsavo.gui.transaction.editors.HeadersEditor;
import com.solsavo.gui.transaction.editors.HexEditor;
import com.solsavo.gui.transaction.editors.HtmlEditor;
import com.solsavo.gui.transaction.editors.JavaScriptEditor;
import com.solsavo.gui.transaction.editors.QueryStringEditor;
import com.solsavo.gui.transaction.editors.RawHeadersEditor;
import com.solsavo.gui.transaction.editors.TextEditor;
import com.solsavo.gui.transaction.editors.XmlTextEditor;
import com.solsavo.gui.transaction.editors.amf.AmfEditor;
import com.solsavo.gui.transaction.editors.json.JsonTextEditor;
import com.solsavo.gui.transaction.editors.json.JsonTreeEditor;
import com.solsavo.gui.transaction.editors.multipart.MultipartEditor;
import com.solsavo.gui.transaction.editors.protobuf.ProtobufEditor;
import com.solsavo.gui.transaction.editors.protobuf.ProtobufRawEditor;
import com.solsavo.gui.transaction.editors.urlencoded.UrlEncodedFormEditor;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.amf.AmfViewer;
import com.solsavo.gui.transaction.viewers.gen.CompressedViewer;
import com.solsavo.gui.transaction.viewers.gen.CookieViewer;
import com.solsavo.gui.transaction.viewers.gen.CssViewer;
import com.solsavo.gui.transaction.viewers.gen.HeadersViewer;
import com.solsavo.gui.transaction.viewers.gen.HexViewer;
import com.solsavo.gui.transaction.viewers.gen.HtmlViewer;
import com.solsavo.gui.transaction.viewers.gen.ImageViewer;
import com.solsavo.gui.transaction.viewers.gen.JavaScriptViewer;
import com.solsavo.gui.transaction.viewers.gen.RawHeadersViewer;
import com.solsavo.gui.transaction.viewers.gen.RawViewer;
import com.solsavo.gui.transaction.viewers.gen.TextViewer;
import com.solsavo.gui.transaction.viewers.json.JsonQueryViewer;
import com.solsavo.gui.transaction.viewers.json.JsonTableViewer;
import com.solsavo.gui.transaction.viewers.json.JsonTextViewer;
import com.solsavo.gui.transaction.viewers.json.JsonTreeViewer;
import com.solsavo.gui.transaction.viewers.multipart.MultipartViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufRawViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufViewer;
import com.solsavo.gui.transaction.viewers.urlencoded.QueryStringViewer;
import com.solsavo.gui.transaction.viewers.urlencoded.UrlEncodedFormViewer;
import com.solsavo.gui.transaction.viewers.websocket.WebSocketBodyViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlRpcViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTextViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTreeViewer;

import java.util.ArrayList;
import java.util.List;

public final class TransactionViewers {
    /**
     * Five request viewers, in this order: HeadersViewer, QueryStringViewer, CookieViewer,
     * RawHeadersViewer and JsonQueryViewer.
     */
    public static List<TransactionViewer> requestViewers() {
        List<TransactionViewer> result = new ArrayList<TransactionViewer>();

        result.add(new HeadersViewer());
        result.add(new QueryStringViewer());
        result.add(new CookieViewer());
        result.add(new RawHeadersViewer());
        result.add(new JsonQueryViewer());
        return result;
    }

    /**
     * Twenty response viewers, from TextViewer and HexViewer first to RawViewer last, with the
     * format-specific viewers between them in the order added.
     */
    public static List<TransactionViewer> responseViewers() {
        List<TransactionViewer> result = new ArrayList<TransactionViewer>();
        result.add(new TextViewer());
        result.add(new HexViewer());
        result.add(new ImageViewer());
        result.add(new HtmlViewer());
        result.add(new JavaScriptViewer());
        result.add(new CssViewer());
        result.add(new CompressedViewer());
        result.add(new XmlTextViewer());
        result.add(new XmlTreeViewer());
        result.add(new AmfViewer());
        result.add(new UrlEncodedFormViewer());
        result.add(new MultipartViewer());
        result.add(new JsonTextViewer());
        result.add(new JsonTreeViewer());
        result.add(new JsonTableViewer());
        result.add(new XmlRpcViewer());
        result.add(new ProtobufViewer());
        result.add(new ProtobufRawViewer());
        result.add(new WebSocketBodyViewer());
        result.add(new RawViewer());
        return result;
    }

    /**
     * Four request editors, matching the first four request viewers in the same order;
     * allowUnicode reaches only HeadersEditor, and no editor matches JsonQueryViewer.
     */
    public static List<TransactionViewer> requestEditors(boolean allowUnicode) {
        List<TransactionViewer> result = new ArrayList<TransactionViewer>();

        result.add(new HeadersEditor(allowUnicode));
        result.add(new QueryStringEditor());
        result.add(new CookieEditor());
        result.add(new RawHeadersEditor());
        return result;
    }

    /**
     * Twelve response editors with TextEditor first; unlike responseViewers there is no image,
     * CSS, compressed, XML tree, JSON table, XML-RPC, WebSocket or raw entry, and the form and
     * multipart editors come right after text.
     */
    public static List<TransactionViewer> responseEditors() {
        List<TransactionViewer> result = new ArrayList<TransactionViewer>();

        result.add(new TextEditor());
        result.add(new UrlEncodedFormEditor());
        result.add(new MultipartEditor());
        result.add(new HexEditor());
        result.add(new HtmlEditor());
        result.add(new JavaScriptEditor());
        result.add(new XmlTextEditor());
        result.add(new AmfEditor());
        result.add(new JsonTextEditor());
        result.add(new JsonTreeEditor());
        result.add(new ProtobufEditor());
        result.add(new ProtobufRawEditor());
        return result;
    }
}
