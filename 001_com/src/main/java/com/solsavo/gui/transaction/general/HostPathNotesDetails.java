package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.ssl.SslLocationSelector;
import com.xk72.proxy.http.HttpUtils;

public final class HostPathNotesDetails extends SimpleTransactionDetails {
  private DefaultTreeTableNode hostNode;
  private DefaultTreeTableNode pathNode;
  private DefaultTreeTableNode notesNode;

  @Override
  protected final void createNodes() {
    hostNode = new DefaultTreeTableNode("Host");
    pathNode = new DefaultTreeTableNode("Path");
    notesNode = new DefaultTreeTableNode("Notes");
    root.add(hostNode);
    root.add(pathNode);
    root.add(notesNode);
    super.createNodes();
  }

  @Override
  public final void setTransactions(ModelNode2[] nodes) {
    if (nodes != null) {
      // Only the first selected node is shown, and it must be a PathNode.
      PathNode path = ((PathNode)nodes[0]);
      Host2 host = path.findHost();
      hostNode.setValue(host);
      pathNode.setValue(path.getPath());
      // Notes are filled only for a host whose scheme HttpUtils treats as secure, reporting
      // whether SslLocationSelector selects that host's location; a null host or a plain scheme
      // leaves Notes empty.
      if (host != null && HttpUtils.isSecureProtocol(host.getScheme())) {
        if (new SslLocationSelector().isSelectedLocation(host.getLocation())) {
          notesNode.setValue("SSL Proxying enabled for this host");
        }
        else {
          notesNode.setValue("SSL Proxying not enabled for this host. Enable in the Proxy Menu, SSL Proxying Settings");
        }
      }
      else {
        notesNode.setValue("");
      }
    }
    else {
      // With no selection, the three rows are blanked rather than removed, so they stay in the
      // tree.
      hostNode.setValue("");
      pathNode.setValue("");
      notesNode.setValue("");
    }
    // The superclass update runs only after these rows are filled.
    super.setTransactions(nodes);
  }
}
