/*
 * Lets the user edit and resend a request taken from a TransactionPair, in a single Compose tab.
 * The constructor builds a request editor from header and body editors and places it above Cancel,
 * Revert and Execute buttons. Each button's action gets this frame, so it reads the current model
 * only when clicked. applyModel loads the pair's replacement into the editor. isReady also
 * requires the editor to be valid, the same check ExecuteAction makes before running.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.TransactionViewerFactory;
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

public class ComposeFrame extends TabbedViewFrame {

    /**
     * Package-private so ExecuteAction can check the editor's validity directly.
     */
    final com.solsavo.gui.transaction.RequestViewPanel requestEditor;
    private final JPanel composePanel;

    public ComposeFrame(SelectionListener selectionListener) {
        super(selectionListener);

        List<TransactionViewer> viewers = TransactionViewerFactory.createHeaderEditors(false);
        // viewers.get(0) needs createHeaderEditors to return at least one viewer; an empty list
        // throws IndexOutOfBoundsException here.
        requestEditor = new com.solsavo.gui.transaction.RequestViewPanel(viewers, TransactionViewerFactory.createBodyEditors(), viewers.get(0));

        composePanel = new JPanel(FormUtils.createFlowLayout(null, false, false));
        composePanel.add(requestEditor.getComponent(), "push, grow");

        JPanel buttons = new JPanel(new MigLayout("center,ins 0", "[]", "[]"));
        JButton cancelButton = new JButton("Cancel");
        JButton revertButton = new JButton("Revert");
        JButton executeButton = new JButton("Execute");

        // The MigLayout tags cancel and finish order the buttons by platform convention, and split
        // keeps all three in one cell.
        buttons.add(cancelButton, "tag cancel, split");
        buttons.add(revertButton, "tag cancel");
        buttons.add(executeButton, "tag finish");

        composePanel.add(buttons);

        tabbedPane.add(composePanel, "Compose");

        cancelButton.addActionListener(new SelectTransactionAction(this));
        revertButton.addActionListener(new RevertAction(this));
        executeButton.addActionListener(new ExecuteAction(this));

        executeButton.setDefaultCapable(true);
    }


    @Override
    protected final void populateViewMenu(ViewMenu viewMenu) {
    }

    @Override
    protected final void applyModel(@NonNull Object selected) {
        // A model that is not a TransactionPair fails here with ClassCastException.
        TransactionPair selection = (TransactionPair) selected;
        setHeader(selection.toString());

        // The editor works on the replacement, so the pair's transaction stays available for
        // RevertAction to copy from.
        requestEditor.showTransaction(selection.getReplacement(), TransactionSide.REQUEST);
    }

    @Override
    public final boolean isReady() {
        if (!super.isReady()) {
            return false;
        }
        return requestEditor.isValid();
    }

    @Override
    public void modelDescendantChanged(ModelEvent anEvent) {
    }

    @Override
    public final void clearModel() {
        super.clearModel();
        requestEditor.clear();
    }

}
