/*
 * A session window that gives its base frame four viewer panels and routes each navigator
 * selection to the matching one. Transaction records, transaction pairs and path nodes each have
 * their own viewer, and multi-node selections go to the summary viewer. init creates the panels
 * and links orientation changes to the transaction viewer before the base init runs. Clearing and
 * look-and-feel updates are passed on to every panel, and search hits are handled by the base
 * class first, then finished later on the event thread.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.frames.ComposeFrame;
import com.solsavo.gui.transaction.frames.ContentViewFrame;
import com.solsavo.gui.transaction.frames.SummaryViewFrame;
import com.solsavo.gui.transaction.frames.TransactionViewFrame;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;

import java.io.File;

import javax.swing.SwingUtilities;

import org.eclipse.jdt.annotation.NonNull;

public class SessionFrame extends AbstractSessionFrame {
   // numbers the titles of new sessions
   private static int sessionCount = 1;
   /**
    * Package-visible so OrientationSync can set its view mode.
    */
   TransactionViewFrame transactionViewPanel;
   private ComposeFrame editableTransactionViewPanel;
   private ContentViewFrame pathViewPanel;
   private SummaryViewFrame summaryViewPanel;

   /**
    * This constructor does not advance the session counter.
    */
   public SessionFrame(@NonNull Session2 model, File file) {
      super(model, file);
   }

   public SessionFrame(@NonNull Session2 model) {
      super(model, "Session " + sessionCount++);
   }

   @Override
   protected void init() {
      // All panels exist before super.init runs, so base initialisation finds them already set.
      this.transactionViewPanel = new TransactionViewFrame(this);
      this.editableTransactionViewPanel = new ComposeFrame(this);
      this.pathViewPanel = new ContentViewFrame(this);
      this.summaryViewPanel = new SummaryViewFrame(this);
      // The listener covers later changes only; registering fires nothing, so the current
      // orientation is applied explicitly on the next line.
      this.addPropertyChangeListener("orientation", new OrientationSync(this));
      this.transactionViewPanel.setViewMode(this.getOrientation());
      super.init();
   }

   @Override
   protected void viewModelNode(@NonNull ModelNode2 node) {
      // Any other node type selects no viewer and leaves the current panel as it is.
      if (node instanceof TransactionRecord) {
         TransactionRecord x = (TransactionRecord)node;
         this.transactionViewPanel.select(x);
         this.setCurrentViewPanel(this.transactionViewPanel);
      } else if (node instanceof TransactionPair) {
         TransactionPair x = (TransactionPair)node;
         this.editableTransactionViewPanel.select(x);
         this.setCurrentViewPanel(this.editableTransactionViewPanel);
      } else if (node instanceof PathNode) {
         PathNode x = (PathNode)node;
         this.pathViewPanel.select(x);
         this.setCurrentViewPanel(this.pathViewPanel);
      }

   }

   @Override
   protected void viewModelNodes(@NonNull ModelNode2 @NonNull [] nodes) {
      this.summaryViewPanel.select(nodes);
      this.setCurrentViewPanel(this.summaryViewPanel);
   }

   @Override
   public void select(SearchHit hit) {
      super.select(hit);
      // The rest runs later on the Swing event thread, after the base class has handled the hit.
      SwingUtilities.invokeLater(new FindResultRunnable(this, hit));
   }

   @Override
   protected void clearViewer() {
      // Every panel is cleared before the base clears its own viewer.
      this.transactionViewPanel.clear();
      this.editableTransactionViewPanel.clear();
      this.pathViewPanel.clear();
      this.summaryViewPanel.clear();
      super.clearViewer();
   }

   @Override
   public void updateUI() {
      super.updateUI();
      // Each panel is null until init runs, so updateUI may be reached before the panels exist.
      if (this.transactionViewPanel != null) {
         SwingUtilities.updateComponentTreeUI(this.transactionViewPanel.getPanel());
      }

      if (this.editableTransactionViewPanel != null) {
         SwingUtilities.updateComponentTreeUI(this.editableTransactionViewPanel.getPanel());
      }

      if (this.pathViewPanel != null) {
         SwingUtilities.updateComponentTreeUI(this.pathViewPanel.getPanel());
      }

      if (this.summaryViewPanel != null) {
         SwingUtilities.updateComponentTreeUI(this.summaryViewPanel.getPanel());
      }

   }
}
