/*
 * Shows one TransactionRecord in a tabbed frame with overview, summary, chart and info tabs, plus
 * SSL and WebSocket tabs that come and go with the record. display stores the record in the
 * volatile transaction field, which FrameTransactionSource reads for the view-as-type menus. It
 * then adjusts the optional tabs and attaches listeners. Request and response viewers live in a
 * TabSelectionRefresher, and setViewMode, showFindResult and clear act on it. The View menu binds
 * the tab actions to shortcut keys 1 to 6.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.CharlesContext;
import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.SequenceNavigation;
import com.solsavo.gui.transaction.InfoPanel;
import com.solsavo.gui.transaction.TransactionSideViewer;
import com.solsavo.gui.transaction.actions.ViewAsTypeMenu;
import com.solsavo.gui.transaction.general.OverviewView;
import com.solsavo.gui.transaction.general.SslView;
import com.solsavo.gui.transaction.general.TitledView;
import com.solsavo.gui.transaction.viewers.websocket.WebSocketPanel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionViewFrame extends AbstractTabbedModelViewFrame {
  private TitledView sslView;
  private WebSocketPanel websocketView;
  InfoPanel infoPanel;
  final TabSelectionRefresher viewers;
  volatile TransactionRecord transaction;

  private final TransactionViewFrame$3 notesAction = new TransactionViewFrame$3(this, "Notes");
  private final TransactionViewFrame$4 requestAction = new TransactionViewFrame$4(this, "Request");
  private final TransactionViewFrame$5 responseAction = new TransactionViewFrame$5(this, "Response");

  public TransactionViewFrame(SequenceNavigation.SelectionListener session) {
    super(session);

    addOverviewTab(new OverviewView());
    viewers = new TabSelectionRefresher(this, tabbedPane);

    // The SSL and WebSocket views are built here, but display adds them to the tabbed pane only
    // when a record needs them.
    sslView = new TitledView("SSL", new SslView());
    websocketView = new WebSocketPanel();

    addSummaryTab();
    addChartTab();

    infoPanel = new InfoPanel();

    tabbedPane.add(infoPanel.getComponent(), infoPanel.getTitle());
  }

  public final void setViewMode(int mode) {
    // Mode 1 forces the combined view; any other mode takes the combined setting from the
    // transaction viewer configuration.
    if (mode == 1) {
      viewers.setCombinedView(true);
      return;
    }

    viewers.setCombinedView(CharlesContext.getInstance().getConfiguration().getTransactionViewerConfiguration().isCombinedView());
  }

  public final void showFindResult(SearchHit searchHit) {
    TransactionSideViewer viewer = null;
    // Flags 1, 2 and 16 go to the request viewer and 4 and 8 to the response viewer; a combined
    // value such as 3 matches no case, so nothing is selected or shown.
    switch (searchHit.getFlags()) {
      case 1:
      case 2:
      case 16: {
        viewer = viewers.getRequestViewer();
        break;
      }
      case 4:
      case 8: {
        viewer = viewers.getResponseViewer();
        break;
      }
      default:
        break;
    }
    if (viewer != null) {
      // The viewer's tab is selected before the hit is shown in it.
      tabbedPane.setSelectedComponent(viewer.getComponent());
      viewer.showSearchHit(searchHit);
    }
  }

  @Override
  public final void clear() {
    super.clear();
    viewers.clear();
    infoPanel.clear();
    websocketView.clear();
  }

  @Override
  public final boolean isSelectable() {
    if (!super.isSelectable()) {
      return false;
    }
    // Once the superclass allows selection, the frame empties its viewers, info panel and
    // WebSocket view before returning true.
    clear();
    return true;
  }

  @Override
  protected final void display(@NonNull Object payload) {
    TransactionRecord record = (TransactionRecord) payload;
    transaction = record;

    // isSsl is true exactly when the record reports an SSL protocol.
    boolean isSsl = Boolean.TRUE.equals(transaction.getSslProtocol() != null);
    int sslTab = tabbedPane.indexOfComponent(sslView.getComponent());
    if (sslTab < 0) {
      // A missing SSL tab is inserted at the summary tab's index, which puts it just before the
      // summary tab; an existing one is removed when the record has no SSL protocol.
      if (isSsl) {
        int summaryTab = tabbedPane.indexOfComponent(summaryView.getComponent());
        tabbedPane.add(sslView.getComponent(), sslView.getTitle(), summaryTab);
      }
    } else {
      if (!isSsl) {
        tabbedPane.remove(sslTab);
      }
    }

    // The WebSocket tab follows the same rule: if SSL already sits just before summary, inserting
    // at the summary index puts WebSocket between SSL and summary.
    boolean isWebSocket = transaction.isWebSocket();
    int wsTab = tabbedPane.indexOfComponent(websocketView.getComponent());
    if (wsTab < 0) {
      if (isWebSocket) {
        int summaryTab = tabbedPane.indexOfComponent(summaryView.getComponent());
        tabbedPane.add(websocketView.getComponent(), websocketView.getTitle(), summaryTab);
      }
    } else {
      if (!isWebSocket) {
        tabbedPane.remove(wsTab);
      }
    }

    updateHeader(record);
    // The record is passed in as a one-element array.
    attachListeners(new ModelNode2[]{record});
  }

  @Override
  protected final void addMenuItems(ViewMenu viewMenu) {
    // Each shortcut pairs a digit with the platform menu shortcut modifier, for example Ctrl+2 or
    // Cmd+2 for the request action.
    viewMenu.add(overviewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    viewMenu.add(requestAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    viewMenu.add(responseAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    viewMenu.add(summaryAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    viewMenu.add(chartAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    viewMenu.add(notesAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    viewMenu.addSeparator();
    // One source backs both menus and reads the transaction only when asked, so the menus follow
    // later display calls.
    FrameTransactionSource frameTransactionSource = new FrameTransactionSource(this);
    viewMenu.add(ViewAsTypeMenu.createRequestMenu(frameTransactionSource));
    viewMenu.add(ViewAsTypeMenu.createResponseMenu(frameTransactionSource));
  }

}
