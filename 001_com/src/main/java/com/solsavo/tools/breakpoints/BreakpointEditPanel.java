/*
 * Builds the breakpoint frame that allows editing. The request tab shows the factory's header and
 * body viewers, while the response tab gets editable header and body editors. Both tabs are
 * appended after the Overview tab that the superclass constructor has already added.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.transaction.RequestViewPanel;
import com.solsavo.gui.transaction.ResponsePanel;
import com.solsavo.gui.transaction.TransactionViewerFactory;
import com.solsavo.gui.transaction.editors.AuthorizationEditor;
import com.solsavo.gui.transaction.editors.CookiesEditor;
import com.solsavo.gui.transaction.editors.HeadersEditor;
import com.solsavo.gui.transaction.editors.NullSafeTextEditor;
import com.solsavo.gui.transaction.editors.TextBodyEditor;
import com.solsavo.gui.transaction.editors.TextEditor;
import com.solsavo.gui.transaction.editors.TextViewEditor;
import com.solsavo.gui.transaction.editors.XmlTextEditor;
import com.solsavo.gui.transaction.editors.amf.AMFBodyEditor;
import com.solsavo.gui.transaction.editors.json.JSONTextBodyEditor;
import com.solsavo.gui.transaction.editors.json.JSONTreeBodyEditor;
import com.solsavo.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersBodyEditor;
import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor;
import com.solsavo.gui.transaction.editors.urlencoded.FormBodyEditor;
import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer lists below are raw Lists, so unchecked use is silenced for the whole class.
 */
@SuppressWarnings("unchecked")
public final class BreakpointEditPanel extends BreakpointPanel
{
    BreakpointEditPanel()
    {
        // It must be assigned here, because BreakpointPanel's isReady, applyModel and clearModel
        // use requestPanel without a null check.
        this.requestPanel = new RequestViewPanel(
                TransactionViewerFactory.createHeaderViewers(),
                TransactionViewerFactory.createBodyViewers(),
                true);

        // HeadersEditor goes in first because element 0 is passed to ResponsePanel as the initial
        // viewer.
        List headerViewers = new ArrayList();
        headerViewers.add(new HeadersEditor());
        headerViewers.add(new CookiesEditor());
        headerViewers.add(new AuthorizationEditor());

        // These body editors are handed to ResponsePanel in exactly this order.
        List bodyViewers = new ArrayList();
        bodyViewers.add(new TextEditor());
        bodyViewers.add(new FormBodyEditor());
        bodyViewers.add(new MultipartBodyEditor());
        bodyViewers.add(new TextBodyEditor());
        bodyViewers.add(new NullSafeTextEditor());
        bodyViewers.add(new TextViewEditor());
        bodyViewers.add(new XmlTextEditor());
        bodyViewers.add(new AMFBodyEditor());
        bodyViewers.add(new JSONTextBodyEditor());
        bodyViewers.add(new JSONTreeBodyEditor());
        bodyViewers.add(new ProtocolBuffersBodyEditor());
        bodyViewers.add(new ProtocolBuffersTreeBodyEditor());

        // Once this is set, the null-guarded responsePanel branches in BreakpointPanel become
        // active, and executeIfValid can validate response-side edits.
        this.responsePanel = new ResponsePanel(headerViewers, bodyViewers, (TransactionViewer) headerViewers.get(0));

        this.tabbedPane.add(this.requestPanel.getComponent(), this.requestPanel.getTitle());
        // Because the superclass constructor ran first, the tab order is Overview, then request,
        // then "Edit " plus the response title.
        this.tabbedPane.add(this.responsePanel.getComponent(), "Edit " + this.responsePanel.getTitle());
    }
}
