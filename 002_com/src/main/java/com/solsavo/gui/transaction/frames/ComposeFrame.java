/*
 * Lets the user compose and run the replacement request of a transaction pair in a tab of its own.
 * The constructor builds a TransactionEditorPanel from the registered viewers, adds Cancel, Revert
 * and Execute buttons wired to selection listeners, and adds the result as the Compose tab.
 * display loads the replacement's request side into the editor. isSelectable lets the frame be
 * left only when the editor agrees to close.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.SequenceNavigation;
import com.solsavo.gui.transaction.TransactionEditorPanel;
import com.solsavo.gui.transaction.ViewerRegistry;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionSide;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

public class ComposeFrame extends AbstractTabbedModelViewFrame {
  private final JPanel composePanel;
  final TransactionEditorPanel composer;

  public ComposeFrame(SequenceNavigation.SelectionListener session) {
    super(session);

    List<TransactionViewer> viewers = ViewerRegistry.getViewers(false);
    // The first registered viewer is the starting one, so the registry must return at least one
    // viewer or get(0) throws.
    composer = new TransactionEditorPanel(viewers, ViewerRegistry.getViewerSettings(), (TransactionViewer) viewers.get(0));
    composePanel = new JPanel(FormUtils.createFlowLayout(null, false, false));
    composePanel.add(composer.getComponent(), "push, grow");

    JPanel buttonPanel = new JPanel(new MigLayout("center,ins 0", "[]", "[]"));
    JButton cancel = new JButton("Cancel");
    JButton clone = new JButton("Revert");
    JButton execute = new JButton("Execute");
    // "split" puts all three buttons in one cell, and the MigLayout tags let the layout order the
    // cancel and finish buttons by platform convention.
    buttonPanel.add(cancel, "tag cancel, split");
    buttonPanel.add(clone, "tag cancel");
    buttonPanel.add(execute, "tag finish");

    composePanel.add(buttonPanel);
    tabbedPane.add(composePanel, "Compose");
    cancel.addActionListener(new DiscardSelectionListener(this));
    clone.addActionListener(new CloneSelectionListener(this));
    execute.addActionListener(new ExportSelectionListener(this));
    // Execute may act as the default button, so Enter can trigger it once it is made the root
    // pane's default.
    execute.setDefaultCapable(true);
  }

  @Override
  protected final void addMenuItems(ViewMenu viewMenu) {
  }

  @Override
  protected final void display(@NonNull Object payload) {
    TransactionPair pair = (TransactionPair) payload;
    setHeader(pair.toString());
    // Only the request side of the replacement is edited here.
    composer.setTransaction(pair.getReplacement(), TransactionSide.REQUEST);
  }

  @Override
  public final boolean isSelectable() {
    if (!super.isSelectable()) {
      return false;
    }
    // The composer is asked only after the superclass allows selection, so unsaved or invalid
    // edits can keep the frame selected.
    return composer.canClose();
  }

  @Override
  public final void clear() {
    super.clear();
    composer.clear();
  }

  /**
   * Descendant change events cause no work in this frame.
   */
  @Override
  public void modelDescendantChanged(ModelEvent modelEvent) {
  }
}
