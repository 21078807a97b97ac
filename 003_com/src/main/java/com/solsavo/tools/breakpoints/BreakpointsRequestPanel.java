/*
 * Builds a two-tab breakpoint panel. The first tab shows the request with the standard request and
 * response viewers. The second tab edits the response, using three header and raw viewers plus
 * twelve body editors. HeadersEditor, the first viewer, is the one the ResponseEditorPanel starts
 * with.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.transaction.RequestTransactionPanel;
import com.solsavo.gui.transaction.ResponseEditorPanel;
import com.solsavo.gui.transaction.TransactionViewers;
import com.solsavo.gui.transaction.editors.BinaryBodyEditor;
import com.solsavo.gui.transaction.editors.HeadersEditor;
import com.solsavo.gui.transaction.editors.HexBodyEditor;
import com.solsavo.gui.transaction.editors.PlainTextEditor;
import com.solsavo.gui.transaction.editors.RawEditor;
import com.solsavo.gui.transaction.editors.SetCookieEditor;
import com.solsavo.gui.transaction.editors.XmlTextEditor;
import com.solsavo.gui.transaction.editors.TextEditor;
import com.solsavo.gui.transaction.editors.amf.AMFBodyEditor;
import com.solsavo.gui.transaction.editors.json.JSONTextBodyEditor;
import com.solsavo.gui.transaction.editors.json.JSONTreeBodyEditor;
import com.solsavo.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersTextBodyEditor;
import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor;
import com.solsavo.gui.transaction.editors.urlencoded.URLEncodedBodyEditor;
import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.util.ArrayList;
import java.util.List;

public final class BreakpointsRequestPanel extends BreakpointViewPanel {

  BreakpointsRequestPanel() {
    requestPane = new RequestTransactionPanel(TransactionViewers.requestViewers(), TransactionViewers.responseViewers(), true);

    // Element 0 is passed below as the initial viewer, so reordering this list changes which
    // viewer the response tab opens on.
    List responseViewers = new ArrayList<>();
    responseViewers.add(new HeadersEditor());
    responseViewers.add(new SetCookieEditor());
    responseViewers.add(new RawEditor());

    // Body editors for text, form-encoded, multipart, hex, binary, XML, AMF, JSON and protocol
    // buffer content. Each one is handed to ResponseEditorPanel along with the viewers.
    List responseEditors = new ArrayList<>();
    responseEditors.add(new TextEditor());
    responseEditors.add(new URLEncodedBodyEditor());
    responseEditors.add(new MultipartBodyEditor());
    responseEditors.add(new HexBodyEditor());
    responseEditors.add(new BinaryBodyEditor());
    responseEditors.add(new PlainTextEditor());
    responseEditors.add(new XmlTextEditor());
    responseEditors.add(new AMFBodyEditor());
    responseEditors.add(new JSONTextBodyEditor());
    responseEditors.add(new JSONTreeBodyEditor());
    responseEditors.add(new ProtocolBuffersTextBodyEditor());
    responseEditors.add(new ProtocolBuffersTreeBodyEditor());

    responsePane = new ResponseEditorPanel(responseViewers, responseEditors, (TransactionViewer) responseViewers.get(0));

    tabbedPane.add(requestPane.getComponent(), requestPane.getTitle());
    // Only the response tab gets the "Edit " prefix, marking it as the editable side.
    tabbedPane.add(responsePane.getComponent(), "Edit " + responsePane.getTitle());
  }

}
