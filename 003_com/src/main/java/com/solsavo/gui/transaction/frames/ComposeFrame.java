/*
 * Provides a single Compose tab where a TransactionPair is edited as a request, with Cancel,
 * Revert and Execute buttons below the editor. showModel loads the pair's copy into the editor, so
 * edits go to the copy and not to the original transaction. Each button gets a package listener
 * holding this frame, which reads the frame's model and, for Execute, its editor field.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.transaction.RequestTransactionPanel;
import com.solsavo.gui.transaction.TransactionViewers;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionPair;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

public class ComposeFrame extends AbstractTabbedModelViewFrame {
	final RequestTransactionPanel editor;
	private final JPanel composePanel;
	
	public ComposeFrame(final com.solsavo.gui.session.sequence.SessionContext session) {
		super(session);
		
		// The first request editor also serves as the initially selected handler, so
		// requestEditors must return at least one viewer.
		final List<TransactionViewer> handlers = TransactionViewers.requestEditors(false);
		editor = new RequestTransactionPanel(handlers, TransactionViewers.responseEditors(), handlers.get(0));
		
		composePanel = new JPanel(FormUtils.createFlowLayout(null, false, false));
		composePanel.add(editor.getComponent(), "push, grow");
		final JPanel buttonPanel = new JPanel(new MigLayout("center,ins 0", "[]", "[]"));
		final JButton cancelButton = new JButton("Cancel");
		final JButton revertButton = new JButton("Revert"); // copies the transaction, losing all changes
		final JButton executeButton = new JButton("Execute");
		
		// The tags let the layout order the buttons as cancel-type and finish buttons, and split
		// keeps all three in one cell.
		buttonPanel.add(cancelButton, "tag cancel, split");
		buttonPanel.add(revertButton, "tag cancel");
		buttonPanel.add(executeButton, "tag finish");
		composePanel.add(buttonPanel);

		tabbedPane.add(composePanel, "Compose");
				
		cancelButton.addActionListener(new CancelActionListener(this));
		revertButton.addActionListener(new RevertActionListener(this));
		executeButton.addActionListener(new ExecuteActionListener(this));
		executeButton.setDefaultCapable(true); // may act as the default button
	}

	/**
	 * No view menu entries are configured for this frame.
	 */
	@Override
	protected final void configureViewMenu(final ViewMenu viewMenu) {
	}

	@Override
	protected final void showModel(@NonNull final Object object) {
		final TransactionPair model = (TransactionPair) object;
		setHeaderText(model.toString());
		editor.loadNode(model.getCopy(), TransactionSide.REQUEST);
	}
	
	/**
	 * Closing needs both the base check and the editor's agreement.
	 */
	@Override
	public final boolean canClose() {
		if (!super.canClose()) return false;
		return editor.canClose();
	}
	
	/**
	 * The parent clears listeners and viewers before the editor is cleared.
	 */
	@Override
	public final void clearModel() {
		super.clearModel();
		editor.clear();
	}
	
	/**
	 * Left empty, so descendant changes of the pair do not schedule a refresh, unlike the other
	 * model events handled by the parent.
	 */
	@Override
	public void modelDescendantChanged(final ModelEvent modelevent) {
		
	}
}
