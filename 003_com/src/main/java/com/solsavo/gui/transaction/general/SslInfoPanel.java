/*
 * Shows the host, path and SSL proxying status of a selected transaction node as three rows of a
 * tree table. createNodes adds the Host, Path and Notes rows under rootNode, then lets the
 * superclass add its own nodes. setSelection fills the rows from the first selected PathNode, or
 * blanks them when the selection is null, and then hands the same selection to the superclass.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.ssl.SslLocationSelector;
import com.xk72.proxy.http.HttpUtils;

public final class SslInfoPanel extends AbstractTransactionPanel {
  /**
   * Its value is either the Host2 found for the selected path (possibly null) or an empty string
   * when the selection is cleared.
   */
  private DefaultTreeTableNode hostNode;
  private DefaultTreeTableNode pathNode;
  private DefaultTreeTableNode notesNode;

  @Override
  protected final void createNodes() {
    hostNode = new DefaultTreeTableNode("Host");
    pathNode = new DefaultTreeTableNode("Path");
    notesNode = new DefaultTreeTableNode("Notes");
    rootNode.add(hostNode);
    rootNode.add(pathNode);
    rootNode.add(notesNode);

    super.createNodes();
  }

  @Override
  public final void setSelection(final ModelNode2[] selr) {
    if (selr != null) {
      // Only the first selected node is shown. The cast assumes it is a PathNode, and an empty
      // array would fail here.
      final PathNode sel = (PathNode) selr[0];
      final Host2 hn = sel.findHostNode();
      hostNode.setValue(hn);
      pathNode.setValue(sel.getPath());

      // Only secure hosts get a note about whether SSL proxying applies to them
      if (hn != null && HttpUtils.isSecureProtocol(hn.getProtocol())) {
        // A new selector is built on every selection change, and it is asked whether the host's
        // location is among the SSL-proxied ones.
        final SslLocationSelector locationSelector = new SslLocationSelector();
        if (locationSelector.isSelectedLocation(hn.toLocation())) {
          notesNode.setValue("SSL Proxying enabled for this host");
        } else {
          notesNode.setValue("SSL Proxying not enabled for this host. Enable in the Proxy Menu, SSL Proxying Settings");
        }
      } else {
        // Clears any note left from an earlier secure selection when there is no host or the
        // protocol is not secure.
        notesNode.setValue("");
      }
    } else {
      hostNode.setValue("");
      pathNode.setValue("");
      notesNode.setValue("");
    }
    // Runs in both branches, so the superclass also gets a null selection.
    super.setSelection(selr);
  }
}
