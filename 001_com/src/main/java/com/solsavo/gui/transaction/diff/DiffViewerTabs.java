/*
 * Supplies the shared viewer tab machinery with the viewers used when comparing two transactions:
 * body content gets six diff viewers and headers get one header diff viewer. The combined list
 * repeats the body list and the separate list repeats the header list. Whenever the set of viewers
 * changes, the owning frame is asked to refresh its viewers.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.transaction.diff.viewers.DiffHeadersViewer;
import com.solsavo.gui.transaction.diff.viewers.DiffTextViewer;
import com.solsavo.gui.transaction.tabs.AbstractViewerTabs;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.amf.DiffAMFBodyViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersDiffViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufDiffViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlDiffViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTextDiffViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;

final class DiffViewerTabs extends AbstractViewerTabs {
  
  private TransactionDiffViewFrame frame;
  
  DiffViewerTabs(TransactionDiffViewFrame frame, JTabbedPane tabbedPane) {
    super(tabbedPane);
    this.frame = frame;
  }
  
  @Override
  protected final void onViewersChanged() {
    // The first call comes from the AbstractViewerTabs constructor, before frame is set.
    if (frame != null) {
      frame.refreshViewers();
    }
  }

  @Override
  protected final List<TransactionViewer> combinedViewers() {
    // Each call builds new viewer instances, so the combined and body lists never share a viewer
    // object.
    List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
    viewers.add(new DiffTextViewer());
    viewers.add(new XmlDiffViewer());
    viewers.add(new XmlTextDiffViewer());
    viewers.add(new DiffAMFBodyViewer());
    viewers.add(new ProtobufDiffViewer());
    viewers.add(new ProtocolBuffersDiffViewer());
    return viewers;
  }

  @Override
  protected final List<TransactionViewer> separateViewers() {
    // The cast makes singletonList yield a List<TransactionViewer>; the returned list is
    // immutable.
    return Collections.singletonList((TransactionViewer) new DiffHeadersViewer());
  }

  @Override
  protected final List<TransactionViewer> createBodyViewers() {
    // Same six viewers in the same order as combinedViewers; a viewer added to only one of the two
    // methods appears in only that list.
    List<TransactionViewer> viewers = new ArrayList<TransactionViewer>();
    viewers.add(new DiffTextViewer());
    viewers.add(new XmlDiffViewer());
    viewers.add(new XmlTextDiffViewer());
    viewers.add(new DiffAMFBodyViewer());
    viewers.add(new ProtobufDiffViewer());
    viewers.add(new ProtocolBuffersDiffViewer());
    return viewers;
  }

  @Override
  protected final List<TransactionViewer> createHeaderViewers() {
    return Collections.singletonList((TransactionViewer) new DiffHeadersViewer());
  }
}
