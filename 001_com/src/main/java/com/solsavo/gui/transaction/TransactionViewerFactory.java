/*
 * Builds the standard viewer and editor lists for transaction panels. Each call creates new
 * instances in a new mutable list, and TransactionViewerTabs keeps that list by reference. Every
 * tab set therefore needs its own call, because a Swing component can sit in only one container at
 * a time. List order is tab order: rebuildTabs inserts tabs in this order and skips viewers that
 * cannot show the content.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.editors.CookieEditor;
import com.solsavo.gui.transaction.editors.TextEditor;
import com.solsavo.gui.transaction.editors.XmlTextEditor;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.gen.AuthenticationViewer;
import com.solsavo.gui.transaction.viewers.gen.CookieViewer;
import com.solsavo.gui.transaction.viewers.gen.HeadersViewer;
import com.solsavo.gui.transaction.viewers.gen.TextViewer;
import com.solsavo.gui.transaction.viewers.gen.HexBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.CompressedBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.HtmlBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.CssBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.JavaScriptViewer;
import com.solsavo.gui.transaction.viewers.gen.ImageBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.RawBodyViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTreeViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTextViewer;
import com.solsavo.gui.transaction.viewers.xml.SoapViewer;
import com.solsavo.gui.transaction.viewers.amf.AMFBodyViewer;
import com.solsavo.gui.transaction.viewers.urlencoded.URLEncodedBodyViewer;
import com.solsavo.gui.transaction.viewers.urlencoded.URLEncodedQueryViewer;
import com.solsavo.gui.transaction.viewers.multipart.MultipartBodyViewer;
import com.solsavo.gui.transaction.viewers.json.JSONRPCBodyViewer;
import com.solsavo.gui.transaction.viewers.json.JSONViewer;
import com.solsavo.gui.transaction.viewers.json.JSONHeaderViewer;
import com.solsavo.gui.transaction.viewers.json.JsonTextViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersEditableViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufViewerFactory;
import com.solsavo.gui.transaction.viewers.websocket.WebSocketBodyViewer;
import com.solsavo.gui.transaction.editors.urlencoded.FormBodyEditor;
import com.solsavo.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.solsavo.gui.transaction.editors.TextBodyEditor;
import com.solsavo.gui.transaction.editors.NullSafeTextEditor;
import com.solsavo.gui.transaction.editors.TextViewEditor;
import com.solsavo.gui.transaction.editors.amf.AMFBodyEditor;
import com.solsavo.gui.transaction.editors.json.JSONTextBodyEditor;
import com.solsavo.gui.transaction.editors.json.JSONTreeBodyEditor;
import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersBodyEditor;
import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor;
import com.solsavo.gui.transaction.editors.UrlEditor;
import com.solsavo.gui.transaction.editors.HeadersEditor;
import com.solsavo.gui.transaction.editors.AuthorizationEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class with static helper methods for creating the default set of transaction viewers
 *
 */
public final class TransactionViewerFactory
{
    public static List<TransactionViewer> createHeaderViewers()
    {
        // The entry at position 0 is the fallback that rebuildTabs reaches through
        // defaultViewerIndex, which starts at 0, when auto-selection finds no shown viewer.
        List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new HeadersViewer());
        viewers.add(new URLEncodedQueryViewer());
        viewers.add(new CookieViewer());
        viewers.add(new AuthenticationViewer());
        viewers.add(new JSONHeaderViewer());
        return viewers;
    }

    public static List<TransactionViewer> createBodyViewers()
    {
        // Suppose only TextViewer, HexBodyViewer and RawBodyViewer are shown for a record. Their
        // tabs then sit at positions 0, 1 and 2, and auto-selection picks whichever of the three
        // sorts last by getTabIndex.
        List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new TextViewer());
        viewers.add(new HexBodyViewer());
        viewers.add(new CompressedBodyViewer());
        viewers.add(new HtmlBodyViewer());
        viewers.add(new CssBodyViewer());
        viewers.add(new JavaScriptViewer());
        viewers.add(new ImageBodyViewer());
        viewers.add(new XmlTreeViewer());
        viewers.add(new XmlTextViewer());
        viewers.add(new AMFBodyViewer());
        viewers.add(new URLEncodedBodyViewer());
        viewers.add(new MultipartBodyViewer());
        viewers.add(new JSONRPCBodyViewer());
        viewers.add(new JSONViewer());
        viewers.add(new JsonTextViewer());
        viewers.add(new SoapViewer());
        viewers.add(new ProtocolBuffersEditableViewer());
        // Added to a List of TransactionViewer, so this factory class must itself implement
        // TransactionViewer and is treated like any other tab.
        viewers.add(new ProtobufViewerFactory());
        viewers.add(new WebSocketBodyViewer());

        // Added after the format-specific viewers, so whenever it is shown it is the rightmost
        // tab.
        viewers.add(new RawBodyViewer());
        return viewers;
    }

    /**
     * The request flag is passed only to UrlEditor; the other header editors are built the same
     * way for both sides.
     */
    public static List<TransactionViewer> createHeaderEditors(boolean request)
    {
        List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        viewers.add(new UrlEditor(request));
        viewers.add(new HeadersEditor());
        viewers.add(new CookieEditor());
        viewers.add(new AuthorizationEditor());
        return viewers;
    }

    public static List<TransactionViewer> createBodyEditors()
    {
        List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
        // TextEditor comes first, so it is the entry a defaultViewerIndex of 0 falls back to when
        // these editors fill a tab set.
        viewers.add(new TextEditor());
        viewers.add(new FormBodyEditor());
        viewers.add(new MultipartBodyEditor());
        viewers.add(new TextBodyEditor());
        viewers.add(new NullSafeTextEditor());
        viewers.add(new TextViewEditor());
        viewers.add(new XmlTextEditor());
        viewers.add(new AMFBodyEditor());
        viewers.add(new JSONTextBodyEditor());
        viewers.add(new JSONTreeBodyEditor());
        viewers.add(new ProtocolBuffersBodyEditor());
        viewers.add(new ProtocolBuffersTreeBodyEditor());
        return viewers;
    }
}
