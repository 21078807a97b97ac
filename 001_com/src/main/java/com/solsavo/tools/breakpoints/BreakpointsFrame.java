/*
 * Lists breakpoints from a BreakpointsTreeBuilder as a tree on the left and shows the selected one
 * on the right. addBreakpoint registers this frame as the breakpoint's change listener. When the
 * breakpoint completes, stateChanged removes it again, and removing the last one closes the frame.
 * showBreakpoint picks the transaction view or the editor for the breakpoint's side, and
 * setCurrentViewPanel swaps that view into the right panel. Saving and model-node or search-hit
 * selection throw UnsupportedOperationException.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.MemoryJSplitPane;
import com.solsavo.gui.lib.SavableJPanel;
import com.solsavo.gui.navigator.TreeNavigator;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.frames.ThrottledViewFrame;
import com.solsavo.gui.transaction.frames.TransactionViewFrame;
import com.solsavo.model.ModelNode2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lombok.Getter;

public class BreakpointsFrame extends SavableJPanel implements SelectionListener, ChangeListener {

   /**
    * Editor for breakpoints paused on the request side; responseBreakpointViewPanel serves paused
    * responses.
    */
   private BreakpointPanel requestBreakpointViewPanel;
   private BreakpointPanel responseBreakpointViewPanel;
   private TransactionViewFrame transactionViewFrame;
   private JSplitPane splitPane;
   private JPanel rightPanel;

   /**
    * The sequence navigator draws its tree from this builder, so adding or removing breakpoints
    * here updates that tree.
    */
   BreakpointsTreeBuilder builder;
   @Getter
   private ThrottledViewFrame currentViewPanel;
   TreeNavigator<Breakpoint> sequenceNav;

   public BreakpointsFrame() {
      super("Breakpoints");
      BreakpointsFrame breakpointsFrame = this;

      requestBreakpointViewPanel = new RequestBreakpointPanel();
      this.responseBreakpointViewPanel = new BreakpointEditPanel();
      this.transactionViewFrame = new TransactionViewFrame(this);


      // The tree's scroll pane is added first and the right panel second, giving them the left and
      // right sides of the split.
      splitPane = new MemoryJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
         "BreakpointsFrame.DIVIDER_LOCATON", 250);
      breakpointsFrame.add(splitPane, "Center");

      builder = new BreakpointsTreeBuilder();

      this.sequenceNav = new SequenceNavigator(builder);
      // Selection changes in the tree go to a BreakpointSelectionListener that holds this frame.
      sequenceNav.addChangeListener(new BreakpointSelectionListener(this));

      JScrollPane jsp = new JScrollPane(sequenceNav.getComponent());
      splitPane.add(jsp);

      rightPanel = new JPanel();
      rightPanel.setLayout(new BorderLayout());
      splitPane.add(rightPanel);
      splitPane.validate();
   }

   @Override
   public Component getInitialFocusComponent() {
      return null;
   }

   @Override
   protected void saveToFile(File saveFile) {
      throw new UnsupportedOperationException("BreakpointsFrame does not support saving");
   }

   @Override
   public boolean select(ModelNode2 modelNode2) {
      throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
   }

   @Override
   public void select(SearchHit searchHit) {
      throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
   }

   /**
    * This is synchronized with removeBreakpoint so the size check sees a consistent builder. The
    * breakpoint is revealed in the tree only when the count becomes exactly 1; later ones are
    * added without changing the selection.
    */
   public synchronized void addBreakpoint(Breakpoint breakpoint) {
      this.builder.addBreakpoint(breakpoint);
      breakpoint.addChangeListener(this);

      if (this.builder.size() == 1) {
         this.sequenceNav.revealItem(breakpoint);
      }

   }

   public synchronized void removeBreakpoint(Breakpoint breakpoint) {
      this.builder.removeBreakpoint(breakpoint);
      breakpoint.removeChangeListener(this);
      // Close the frame once the last breakpoint is gone
      if (this.builder.isEmpty()) {
         // If a listener vetoes closing, the exception is swallowed and the frame stays open.
         try {
            this.setClosed(true);
         } catch (PropertyVetoException e) {
         }

      }
   }

   @Override
   public void stateChanged(ChangeEvent e) {
      this.removeBreakpoint((Breakpoint) e.getSource());
   }

   /**
    * A completed breakpoint shows its transaction in the shared transaction view. A paused one
    * goes to the editor for its side, with the breakpoint itself as the model.
    */
   final void showBreakpoint(Breakpoint breakpoint) {
      if (breakpoint.isCompleted()) {
         this.transactionViewFrame.setModel(breakpoint.getTransaction());
         this.setCurrentViewPanel(this.transactionViewFrame);
      } else {
         switch (breakpoint.getSide()) {
            case REQUEST:
               this.requestBreakpointViewPanel.setModel(breakpoint);
               this.setCurrentViewPanel(this.requestBreakpointViewPanel);
               break;
            case RESPONSE:
               this.responseBreakpointViewPanel.setModel(breakpoint);
               this.setCurrentViewPanel(this.responseBreakpointViewPanel);
         }
      }

   }

   /**
    * Also forgets the current panel, so the next setCurrentViewPanel call installs its panel
    * whatever was shown before.
    */
   public void clear() {
      BreakpointsFrame self = this;
      this.rightPanel.removeAll();
      self.rightPanel.validate();
      self.rightPanel.repaint();
      self.requestBreakpointViewPanel.clearModel();
      self.responseBreakpointViewPanel.clearModel();
      self.currentViewPanel = null;
   }

   public void setCurrentViewPanel(ThrottledViewFrame viewPanel) {
      ThrottledViewFrame prevViewPanel = this.currentViewPanel;
      if (prevViewPanel != viewPanel) {
         // The current panel is recorded even if the swap below is skipped, so a repeat call with
         // the same panel then does nothing.
         this.currentViewPanel = viewPanel;
         // Only swap the displayed component when the previous panel is ready to give way
         if (prevViewPanel == null || prevViewPanel.isReady()) {
            this.rightPanel.removeAll();
            this.rightPanel.add(viewPanel.getComponent(), "Center");
            this.rightPanel.validate();
            this.rightPanel.repaint();
         }
      }
   }

}
