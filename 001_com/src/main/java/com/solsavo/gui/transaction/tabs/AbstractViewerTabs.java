/*
 * Keeps a JTabbedPane's request and response tabs in step with two user-interface settings:
 * whether headers and body are combined, and whether request and response are combined. The
 * constructor reads both settings, subscribes to their changes, builds every panel up front and
 * lays out the tabs once. After that, propertyChange and setCombineHeadersAndBody call updateTabs
 * only when a value actually changes. updateTabs either puts the single TransactionSplitViewer tab
 * in place of the two separate tabs or splits it back out, choosing which pair of separate panels
 * to show from combineHeadersAndBody. shownRequestPanel and shownResponsePanel record what is in
 * the pane so the next change can find those tabs, and every layout ends with the subclass's
 * onViewersChanged.
 */
package com.solsavo.gui.transaction.tabs;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.transaction.RequestPanel;
import com.solsavo.gui.transaction.RequestViewPanel;
import com.solsavo.gui.transaction.ResponsePanel;
import com.solsavo.gui.transaction.ResponseViewPanel;
import com.solsavo.gui.transaction.TransactionSplitViewer;
import com.solsavo.gui.transaction.TransactionViewerBase;
import com.solsavo.gui.transaction.TransactionViewerFactory;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.amf.AMFBodyViewer;
import com.solsavo.gui.transaction.viewers.amf.AMFRPCBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.AuthenticationViewer;
import com.solsavo.gui.transaction.viewers.gen.CompressedBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.CssBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.FlvBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.SWFBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.HeadersViewer;
import com.solsavo.gui.transaction.viewers.gen.HexBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.HtmlBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.ImageBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.JavaScriptViewer;
import com.solsavo.gui.transaction.viewers.gen.RawBodyViewer;
import com.solsavo.gui.transaction.viewers.gen.SetCookieViewer;
import com.solsavo.gui.transaction.viewers.gen.TextViewer;
import com.solsavo.gui.transaction.viewers.json.JSONHeaderViewer;
import com.solsavo.gui.transaction.viewers.json.JSONRPCBodyViewer;
import com.solsavo.gui.transaction.viewers.json.JSONViewer;
import com.solsavo.gui.transaction.viewers.json.JsonTextViewer;
import com.solsavo.gui.transaction.viewers.multipart.MultipartBodyViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersEditableViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufViewerFactory;
import com.solsavo.gui.transaction.viewers.urlencoded.URLEncodedBodyViewer;
import com.solsavo.gui.transaction.viewers.websocket.WebSocketBodyViewer;
import com.solsavo.gui.transaction.viewers.xml.SoapViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTextViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTreeViewer;
import com.xk72.util2.WeakListenerProxy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import lombok.Getter;

/**
 * an abstract class that creates and manages the transaction tabs of a JTabbedPane.
 */
public abstract class AbstractViewerTabs implements PropertyChangeListener {
  /**
   * Supplied by the caller and edited in place; updateTabs only adds, removes or swaps the
   * components it owns, so any other tabs in the pane stay.
   */
  private final JTabbedPane tabPane;

  /**
   * contain the {@link TransactionViewerBase}s for the request and response currently shown in the tabs:
   */
  @Getter
  private TransactionViewerBase shownRequestPanel, shownResponsePanel;

  /**
   * request and response panes used when headers and body are shown separately:
   */
  private RequestPanel requestPanel;
  /**
   * Shown as the response tab when combineHeadersAndBody is false, paired with requestPanel.
   */
  private ResponseViewPanel separateRequestPanel;
  /**
   * request and response panes used when headers and body are combined:
   */
  private RequestViewPanel combinedResponsePanel;
  /**
   * Shown as the response tab when combineHeadersAndBody is true, paired with
   * combinedResponsePanel; the same two objects are also the panes of combinedTransactionPanel.
   */
  private ResponsePanel separateResponsePanel;
  /**
   * combines the request and response panes into a TransactionSplitViewer:
   */
  private TransactionSplitViewer combinedTransactionPanel;

  /**
   * Cached copies of the two configuration settings; the setters compare against them, so an event
   * carrying an unchanged value causes no relayout.
   */
  private boolean combineHeadersAndBody;
  private boolean combineRequestAndResponse;

  public AbstractViewerTabs(final JTabbedPane tabPane) {
    super();
    this.tabPane = tabPane;
    // Settings are read before any panel exists, so the first updateTabs call already knows which
    // layout to build.
    final UserInterfaceConfiguration section = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    combineHeadersAndBody = section.isCombineHeadersAndBody();
    combineRequestAndResponse = section.isCombineRequestAndResponse();
    // Both properties go to this object through a WeakListenerProxy; propertyChange tells them
    // apart by property name.
    section.addPropertyChangeListener("combineHeadersAndBody", new WeakListenerProxy(section, this));
    section.addPropertyChangeListener("combineRequestAndResponse", new WeakListenerProxy(section, this));
    requestPanel = new RequestPanel(separateViewers(), combinedViewers());
    // createHeaderViewers and createBodyViewers build new lists of new viewers on every call, so
    // separateRequestPanel and separateResponsePanel never share a viewer object.
    separateRequestPanel = new ResponseViewPanel(createHeaderViewers(), createBodyViewers());
    combinedResponsePanel = new RequestViewPanel(separateViewers(), combinedViewers(), false);
    separateResponsePanel = new ResponsePanel(createHeaderViewers(), createBodyViewers());
    // Wraps combinedResponsePanel and separateResponsePanel, so those two can appear either inside
    // the combined tab or as tabs of their own.
    combinedTransactionPanel = new TransactionSplitViewer(combinedResponsePanel, separateResponsePanel);

    // Called last, after every panel field is set; onViewersChanged therefore runs during
    // construction, before a subclass's own field initialisers and constructor body have run.
    updateTabs();
  }

  /**
   * Body viewers in list order; a subclass may override this, but the override is called from this
   * constructor and so cannot rely on the subclass's own fields.
   */
  protected List<TransactionViewer> createBodyViewers() {
    List<TransactionViewer> viewers = new ArrayList<>();
    viewers.add(new TextViewer());
    viewers.add(new HexBodyViewer());
    viewers.add(new CompressedBodyViewer());
    viewers.add(new HtmlBodyViewer());
    viewers.add(new CssBodyViewer());
    viewers.add(new JavaScriptViewer());
    viewers.add(new ImageBodyViewer());
    viewers.add(new XmlTreeViewer());
    viewers.add(new XmlTextViewer());
    viewers.add(new AMFRPCBodyViewer());
    viewers.add(new AMFBodyViewer());
    viewers.add(new URLEncodedBodyViewer());
    viewers.add(new MultipartBodyViewer());
    viewers.add(new SWFBodyViewer());
    viewers.add(new FlvBodyViewer());
    viewers.add(new JSONRPCBodyViewer());
    viewers.add(new JSONViewer());
    viewers.add(new JsonTextViewer());
    viewers.add(new SoapViewer());
    viewers.add(new ProtocolBuffersEditableViewer());
    viewers.add(new ProtobufViewerFactory());
    viewers.add(new WebSocketBodyViewer());
    viewers.add(new RawBodyViewer());
    return viewers;
  }

  /**
   * Viewers for the header half of a panel that shows headers and body separately, built fresh on
   * each call.
   */
  protected List<TransactionViewer> createHeaderViewers() {
    List<TransactionViewer> viewers = new ArrayList<>();
    viewers.add(new HeadersViewer());
    viewers.add(new SetCookieViewer());
    viewers.add(new AuthenticationViewer());
    viewers.add(new JSONHeaderViewer());
    return viewers;
  }

  /**
   * Delegates to the shared factory; supplies the second list for requestPanel and
   * combinedResponsePanel.
   */
  protected List<TransactionViewer> combinedViewers() {
    return TransactionViewerFactory.createBodyViewers();
  }

  /**
   * Delegates to TransactionViewerFactory.createHeaderViewers; supplies the first list for
   * requestPanel and combinedResponsePanel.
   */
  protected List<TransactionViewer> separateViewers() {
    return TransactionViewerFactory.createHeaderViewers();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // This setting goes through the public setter, so its change check lives in one place.
    if (event.getPropertyName().equals("combineHeadersAndBody")) {
      setCombineHeadersAndBody((Boolean) event.getNewValue());
    }
    else if (event.getPropertyName().equals("combineRequestAndResponse")) {
      // The old value comes from the cached field rather than the event, and the tabs are relaid
      // only if that cached value differs.
      final boolean newValue = (Boolean) event.getNewValue();
      final boolean oldValue = combineRequestAndResponse;
      combineRequestAndResponse = newValue;
      if (oldValue != newValue) {
        updateTabs();
      }
    }
  }

  /**
   * Final, so subclasses cannot change which panels are cleared; calls clear on requestPanel,
   * separateRequestPanel and combinedTransactionPanel.
   */
  public final void reloadPanels() {
    requestPanel.clear();
    separateRequestPanel.clear();
    combinedTransactionPanel.clear();
  }

  /**
   * Public entry as well as the path for configuration events; setting the value it already holds
   * does nothing.
   */
  public final void setCombineHeadersAndBody(final boolean combine) {
    boolean combineOld = combineHeadersAndBody;
    combineHeadersAndBody = combine;
    if (combineOld != combine) {
      // the panes shown depend on this setting, so the tabs need updating:
      updateTabs();
    }
  }

  private void updateTabs() {
    // Read before any tab is removed, so the selection can be moved to whichever tab takes the old
    // one's place.
    final int selectedIndex = tabPane.getSelectedIndex();

    if (combineRequestAndResponse && combinedTransactionPanel != null) {
      // If the combined tab is already in the pane, nothing is moved; only the shown fields are
      // updated below.
      if (tabPane.indexOfComponent(combinedTransactionPanel.getComponent()) == -1) {
        // Both indices are taken before either tab is removed. Example: with tabs [Overview,
        // Request, Response] and Response selected, requestIndex is 1 and responseIndex is 2.
        // After both are removed and the combined tab is inserted at 1, selectedIndex 2 matches
        // responseIndex, so index 1 is selected.
        int requestIndex = shownRequestPanel != null ? tabPane.indexOfComponent(shownRequestPanel.getComponent()) : -1;
        int responseIndex = shownResponsePanel != null ? tabPane.indexOfComponent(shownResponsePanel.getComponent()) : -1;
        // If both the request and the response tab are present, the combined
        // panel replaces them; otherwise it is just appended.
        if (requestIndex != -1 && responseIndex != -1) {
          // both the single request/response must be removed
          tabPane.remove(shownRequestPanel.getComponent());
          tabPane.remove(shownResponsePanel.getComponent());
          // insert the combined panel at the request's position and keep it
          // selected if either of the removed tabs was selected
          combinedTransactionPanel.layoutPanes();
          tabPane.insertTab(combinedTransactionPanel.getTitle(), null,
                            combinedTransactionPanel.getComponent(), null, requestIndex);
          if (selectedIndex == requestIndex || selectedIndex == responseIndex) {
            tabPane.setSelectedIndex(requestIndex);
          }
        }
        else {
          // append at the end
          combinedTransactionPanel.layoutPanes();
          // Reached on the first layout, when no shown panels exist yet, or when only one of the
          // two separate tabs is in the pane.
          tabPane.add(combinedTransactionPanel.getComponent(), combinedTransactionPanel.getTitle());
        }
      }
      // panels become combined
      shownRequestPanel = shownResponsePanel = combinedTransactionPanel;
    }
    else {
      // If not together, then make sure the Pane is split
      int combinedIndex = (combinedTransactionPanel != null ? tabPane.indexOfComponent(combinedTransactionPanel.getComponent()) : -1);
      int requestIndex = shownRequestPanel != null ? tabPane.indexOfComponent(shownRequestPanel.getComponent()) : -1;
      int responseIndex = shownResponsePanel != null ? tabPane.indexOfComponent(shownResponsePanel.getComponent()) : -1;
      // choose the panel associated with the preference:
      shownRequestPanel = combineHeadersAndBody ? combinedResponsePanel : requestPanel;
      shownResponsePanel = combineHeadersAndBody ? separateResponsePanel : separateRequestPanel;
      // The combined pane must be split if the tab pane contains it now
      if (combinedIndex != -1) {
        // Example: with the combined tab at index 1 and selected, it is removed, the request tab
        // goes to 1 and the response tab to 2, and index 1 is selected again.
        tabPane.removeTabAt(combinedIndex);
        if (combinedTransactionPanel != null) {
          // release the panes held by the combined panel:
          combinedTransactionPanel.clearPanes();
        }
        // Inserted at combinedIndex and combinedIndex + 1, so the pair takes the combined tab's
        // place in the tab order.
        tabPane.insertTab(shownRequestPanel.getTitle(), null,
                          shownRequestPanel.getComponent(), null, combinedIndex);
        tabPane.insertTab(shownResponsePanel.getTitle(), null,
                          shownResponsePanel.getComponent(), null, combinedIndex + 1);
        if (selectedIndex == combinedIndex) {
          tabPane.setSelectedIndex(combinedIndex);
        }
      }
      // replace the components of the existing split tabs to keep their positions in the pane
      else if (requestIndex != -1 && responseIndex != -1) {
        // Taken when the pane is already split and only the headers-and-body choice changed;
        // setComponentAt keeps each tab at its index and leaves its title as it was.
        tabPane.setComponentAt(requestIndex, shownRequestPanel.getComponent());
        tabPane.setComponentAt(responseIndex, shownResponsePanel.getComponent());
      }
      else {
        // no panel exists, add the initial panels:
        if (shownRequestPanel != null) {
          // First layout: both tabs are appended after any tabs already in the pane.
          tabPane.add(shownRequestPanel.getComponent(), shownRequestPanel.getTitle());
        }
        if (shownResponsePanel != null) {
          tabPane.add(shownResponsePanel.getComponent(), shownResponsePanel.getTitle());
        }
      }
    }

    // Runs after every layout, even when nothing in the pane moved.
    onViewersChanged();
  }

  /**
   * Hook for subclasses, called at the end of each updateTabs, the first time from the
   * constructor.
   */
  protected abstract void onViewersChanged();
}
