/*
 * Keeps a tabbed pane showing a transaction either as separate request and response tabs or as one
 * tab holding both, and switches between the two layouts when either user-interface setting
 * changes. Every pane is built once in the constructor, and afterwards only the choice of which
 * panes sit in the tabs changes. Setting changes come through propertyChange or
 * setCombineHeadersAndBody, and each calls rebuildTabs only when a value really changes.
 * rebuildTabs records the panes it placed in activeRequestPane and activeResponsePane so that the
 * next rebuild can find their tabs, and it ends by calling the subclass hook onTabsRebuilt.
 */
package com.solsavo.gui.transaction.ghti;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.transaction.ContentSplitPanel;
import com.solsavo.gui.transaction.NamedContentPanel;
import com.solsavo.gui.transaction.RequestSplitPanel;
import com.solsavo.gui.transaction.RequestTransactionPanel;
import com.solsavo.gui.transaction.ResponseEditorPanel;
import com.solsavo.gui.transaction.ResponseSplitPanel;
import com.solsavo.gui.transaction.TransactionViewers;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.amf.AmfMessageViewer;
import com.solsavo.gui.transaction.viewers.amf.AmfViewer2;
import com.solsavo.gui.transaction.viewers.gen.BinaryViewer;
import com.solsavo.gui.transaction.viewers.gen.CookiesViewer;
import com.solsavo.gui.transaction.viewers.gen.CssViewer;
import com.solsavo.gui.transaction.viewers.gen.FormViewer;
import com.solsavo.gui.transaction.viewers.gen.HeadersViewer;
import com.solsavo.gui.transaction.viewers.gen.HexViewer;
import com.solsavo.gui.transaction.viewers.gen.ImageViewer;
import com.solsavo.gui.transaction.viewers.gen.JavaScriptViewer;
import com.solsavo.gui.transaction.viewers.gen.PlainTextViewer;
import com.solsavo.gui.transaction.viewers.gen.SourceViewer;
import com.solsavo.gui.transaction.viewers.gen.SummaryViewer;
import com.solsavo.gui.transaction.viewers.gen.TextViewer;
import com.solsavo.gui.transaction.viewers.gen.WebViewer;
import com.solsavo.gui.transaction.viewers.json.JsonHeaderViewer;
import com.solsavo.gui.transaction.viewers.json.JsonRpcViewer;
import com.solsavo.gui.transaction.viewers.json.JsonTextViewer;
import com.solsavo.gui.transaction.viewers.json.JsonViewer;
import com.solsavo.gui.transaction.viewers.multipart.MultipartViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufTextViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersEditableViewer;
import com.solsavo.gui.transaction.viewers.urlencoded.UrlEncodedViewer;
import com.solsavo.gui.transaction.viewers.websocket.WebSocketBodyViewer;
import com.solsavo.gui.transaction.viewers.xml.SoapViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlViewer2;
import com.xk72.io.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import lombok.Getter;

public abstract class TransactionTabsController implements PropertyChangeListener {

    private final JTabbedPane tabbedPane;
    private RequestSplitPanel requestPane;
    private ResponseSplitPanel responsePane;
    private RequestTransactionPanel combinedRequestPane;
    private ResponseEditorPanel combinedResponsePane;
    private ContentSplitPanel combinedPane;
    /**
     * These are the panes currently in the tabs; while request and response are combined, both
     * point to combinedPane.
     */
    private @Getter NamedContentPanel activeRequestPane;
    private @Getter NamedContentPanel activeResponsePane;
    /**
     * These are cached copies of the configuration flags, and rebuildTabs reads only these, so
     * they must be updated before it runs.
     */
    private boolean combineHeadersAndBody;
    private boolean combineRequestAndResponse;

    public TransactionTabsController(JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
        UserInterfaceConfiguration uic = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
        this.combineHeadersAndBody = uic.isCombineHeadersAndBody();
        this.combineRequestAndResponse = uic.isCombineRequestAndResponse();
        uic.addPropertyChangeListener("combineHeadersAndBody", new WeakPropertyChangeListener(uic, this));
        uic.addPropertyChangeListener("combineRequestAndResponse", new WeakPropertyChangeListener(uic, this));
        this.requestPane = new RequestSplitPanel(getResponseViewers(), getRequestViewers());
        // Each create call builds new viewer objects, so this pane and the combined response pane
        // do not share viewer instances.
        this.responsePane = new ResponseSplitPanel(createHeaderViewers(), createBodyViewers());
        
        // Panes with headers and body combined, and the pane combining request and response
        this.combinedRequestPane = new RequestTransactionPanel(getResponseViewers(), getRequestViewers(), false);
        this.combinedResponsePane = new ResponseEditorPanel(createHeaderViewers(), createBodyViewers());
        this.combinedPane = new ContentSplitPanel(combinedRequestPane, combinedResponsePane);
        
        // Every pane field is set by this point, which matters because rebuildTabs looks the panes
        // up in the tab pane.
        rebuildTabs();
    }

    /**
     * Every call returns a new list of new viewers; overriding it changes the body viewers of both
     * response panes.
     */
    protected List<TransactionViewer> createBodyViewers() {
        List<TransactionViewer> result = new ArrayList<>();
        result.add(new TextViewer());
        result.add(new HexViewer());
        result.add(new ImageViewer());
        result.add(new PlainTextViewer());
        result.add(new CssViewer());
        result.add(new JavaScriptViewer());
        result.add(new FormViewer());
        result.add(new XmlViewer());
        result.add(new XmlViewer2());
        result.add(new AmfViewer2());
        result.add(new AmfMessageViewer());
        result.add(new UrlEncodedViewer());
        result.add(new MultipartViewer());
        result.add(new BinaryViewer());
        result.add(new SourceViewer());
        result.add(new JsonRpcViewer());
        result.add(new JsonViewer());
        result.add(new JsonTextViewer());
        result.add(new SoapViewer());
        result.add(new ProtocolBuffersEditableViewer());
        result.add(new ProtobufTextViewer());
        result.add(new WebSocketBodyViewer());
        result.add(new WebViewer());
        return result;
    }

    protected List<TransactionViewer> createHeaderViewers() {
        List<TransactionViewer> result = new ArrayList<>();
        result.add(new HeadersViewer());
        result.add(new CookiesViewer());
        result.add(new SummaryViewer());
        result.add(new JsonHeaderViewer());
        return result;
    }

    protected List<TransactionViewer> getRequestViewers() {
        return TransactionViewers.responseViewers();
    }

    protected List<TransactionViewer> getResponseViewers() {
        return TransactionViewers.requestViewers();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only the two property names registered in the constructor are handled. The new value is
        // unboxed from Boolean, so a null value would throw NullPointerException.
        if (event.getPropertyName().equals("combineHeadersAndBody"))
            setCombineHeadersAndBody((Boolean) event.getNewValue());
        else if (event.getPropertyName().equals("combineRequestAndResponse")) {
            // The comparison against the cached flag means an event repeating the current value
            // causes no rebuild; the flag is stored before rebuildTabs reads it.
            boolean newCombine = (Boolean) event.getNewValue();
            boolean oldCombine = this.combineRequestAndResponse;
            this.combineRequestAndResponse = newCombine;
            if (oldCombine != newCombine) {
                rebuildTabs();
            }
        }
    }

    /**
     * Only these three panes are cleared here; combinedRequestPane and combinedResponsePane are
     * not cleared directly.
     */
    public final void refreshViewers() {
        requestPane.clear();
        responsePane.clear();
        combinedPane.clear();
    }

    /**
     * Changes only this controller's flag, not the stored configuration.
     */
    public final void setCombineHeadersAndBody(boolean combineHeadersAndBody) {
        boolean oldCombine = this.combineHeadersAndBody;
        this.combineHeadersAndBody = combineHeadersAndBody;
        if (oldCombine != combineHeadersAndBody)
            rebuildTabs();
    }

    private void rebuildTabs() {
        // The selection is read before any tab is removed, because removals shift the indices.
        int currentSelectedIndex = tabbedPane.getSelectedIndex();

        // While the tabs are combined, a change to combineHeadersAndBody leaves the tabs alone; it
        // takes effect at the next split, when the else branch picks panes by that flag.
        if (combineRequestAndResponse && combinedPane != null) {
            // If already combined, just ensure the combined pane is active
            if (tabbedPane.indexOfComponent(combinedPane.getComponent()) == -1) {
                // If currently separated, remove separate tabs and add combined
                int requestIndex = activeRequestPane != null ? tabbedPane.indexOfComponent(activeRequestPane.getComponent()) : -1;
                int responseIndex = activeResponsePane != null ? tabbedPane.indexOfComponent(activeResponsePane.getComponent()) : -1;

                // The combined tab takes the request tab's old index. For example, with Overview,
                // Request, Response, Notes, the request is at 1; after both removals the tabs are
                // Overview, Notes, and inserting at 1 gives Overview, Combined, Notes, with a
                // selection on Request or Response moved to Combined.
                if (requestIndex != -1 && responseIndex != -1) {
                    // Calculate insertion point before removing
                    int insertionPoint = requestIndex;
                    tabbedPane.remove(activeRequestPane.getComponent());
                    tabbedPane.remove(activeResponsePane.getComponent());
                    combinedPane.layoutPanels();
                    tabbedPane.insertTab(combinedPane.getTitle(), null, combinedPane.getComponent(), null, insertionPoint);
                    if (currentSelectedIndex == requestIndex || currentSelectedIndex == responseIndex) {
                        tabbedPane.setSelectedIndex(insertionPoint);
                    }
                } else {
                    // This path runs when a separate tab is missing, as on the first build with
                    // combining on, and it appends the combined tab at the end.
                    combinedPane.layoutPanels();
                    tabbedPane.add(combinedPane.getComponent(), combinedPane.getTitle());
                }
            }
            activeRequestPane = combinedPane;
            activeResponsePane = combinedPane;
        } else {
            // If not combined, ensure separate request and response tabs are active
            int combinedIndex = combinedPane != null ? tabbedPane.indexOfComponent(combinedPane.getComponent()) : -1;
            // These lookups use the panes placed by the previous rebuild, so they must run before
            // the active panes are reassigned below.
            int requestIndex = activeRequestPane != null ? tabbedPane.indexOfComponent(activeRequestPane.getComponent()) : -1;
            int responseIndex = activeResponsePane != null ? tabbedPane.indexOfComponent(activeResponsePane.getComponent()) : -1;

            activeRequestPane = combineHeadersAndBody ? combinedRequestPane : requestPane;
            activeResponsePane = combineHeadersAndBody ? combinedResponsePane : responsePane;

            if (combinedIndex != -1) {
                // If currently combined, remove combined tab and add separate tabs
                int insertionPoint = combinedIndex;
                // The request tab goes at the combined tab's old index and the response tab right
                // after it, so Overview, Combined, Notes becomes Overview, Request, Response,
                // Notes.
                tabbedPane.removeTabAt(combinedIndex);
                if (combinedPane != null) {
                    combinedPane.clearSplit();
                }
                tabbedPane.insertTab(activeRequestPane.getTitle(), null, activeRequestPane.getComponent(), null, insertionPoint);
                tabbedPane.insertTab(activeResponsePane.getTitle(), null, activeResponsePane.getComponent(), null, insertionPoint + 1);

                // Only a selection that was on the combined tab is moved, and it goes to the
                // request tab.
                if (currentSelectedIndex == combinedIndex) {
                    tabbedPane.setSelectedIndex(insertionPoint);
                }
            } else if (requestIndex != -1 && responseIndex != -1) {
                // If already separated, just update components
                tabbedPane.setComponentAt(requestIndex, activeRequestPane.getComponent());
                // setComponentAt swaps only the component, so the tabs keep their existing titles.
                tabbedPane.setComponentAt(responseIndex, activeResponsePane.getComponent());
            } else {
                // If neither combined nor separated tabs are present, add them
                if (activeRequestPane != null) tabbedPane.add(activeRequestPane.getComponent(), activeRequestPane.getTitle());
                // On the first build with combining off, no pane has a tab yet, so both tabs are
                // appended in request, response order.
                if (activeResponsePane != null) tabbedPane.add(activeResponsePane.getComponent(), activeResponsePane.getTitle());
            }
        }
        onTabsRebuilt();
    }

    /**
     * The hook also runs from this class's constructor, before subclass field initializers, so at
     * that first call an implementation cannot rely on its own fields being set.
     */
    protected abstract void onTabsRebuilt();

}
