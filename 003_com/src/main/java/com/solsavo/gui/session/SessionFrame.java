/*
 * Concrete session frame that picks a viewer panel by node type. init creates four view panels
 * before the base initialisation runs. A single transaction record, transaction pair or path node
 * goes to its matching panel, and any multi-node selection goes to the summary panel. Clearing the
 * viewer clears all four panels. Frames opened without a file get numbered titles.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.frames.ComposeFrame;
import com.solsavo.gui.transaction.frames.GeneralViewFrame;
import com.solsavo.gui.transaction.frames.ResponseFrame;
import com.solsavo.gui.transaction.frames.TransactionViewFrame;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionPair;

import java.io.File;

import javax.swing.SwingUtilities;

import org.eclipse.jdt.annotation.NonNull;

public class SessionFrame extends AbstractSessionFrame {
	/**
	 * Shared by all frames: each call to the file-less constructor uses the current value and then
	 * increments it, giving "Session 1", "Session 2" and so on.
	 */
	private static int sessionCounter = 1;

	/**
	 * Package-visible, unlike the other panels. In init its view mode is set from the frame's
	 * orientation.
	 */
	TransactionViewFrame transactionViewPanel;
	private ComposeFrame editableTransactionViewPanel;
	private ResponseFrame pathViewPanel;
	private GeneralViewFrame summaryViewPanel;

	public SessionFrame(@NonNull Session2 config, File file) {
		super(config, file);
	}

	public SessionFrame(@NonNull Session2 config) {
		super(config, "Session " + sessionCounter++);
	}

	@Override
	protected void init() {
		this.transactionViewPanel = new TransactionViewFrame(this);
		this.editableTransactionViewPanel = new ComposeFrame(this);
		this.pathViewPanel = new ResponseFrame(this);
		this.summaryViewPanel = new GeneralViewFrame(this);

		// follow orientation changes
		this.addPropertyChangeListener("orientation", new OrientationSync(this));
		this.transactionViewPanel.setViewMode(this.getOrientation());

		// Base initialisation runs last, after all panels exist and the transaction panel has its
		// starting view mode.
		super.init();
	}

	@Override
	protected void viewModelNode(@NonNull ModelNode2 modelNode) {
		// Node types not handled here leave the current panel and its model unchanged.
		if (modelNode instanceof TransactionRecord) {
			final SessionFrame frame = this;
			TransactionRecord transaction = (TransactionRecord) modelNode;
			this.transactionViewPanel.setModel(transaction);
			frame.setCurrentViewPanel(this.transactionViewPanel);
		} else if (modelNode instanceof TransactionPair) {
			final SessionFrame frame = this;
			TransactionPair rec = (TransactionPair) modelNode;
			this.editableTransactionViewPanel.setModel(rec);
			frame.setCurrentViewPanel(this.editableTransactionViewPanel);
		} else if (modelNode instanceof PathNode) {
			final SessionFrame frame = this;
			PathNode domainNode = (PathNode) modelNode;
			this.pathViewPanel.setModel(domainNode);
			frame.setCurrentViewPanel(this.pathViewPanel);
		}
	}

	@Override
	protected void viewModelNodes(@NonNull ModelNode2[] modelNodes) {
		final SessionFrame frame = this;
		// Multi-node selections always use the summary panel, whatever the node types are.
		this.summaryViewPanel.setModel(modelNodes);
		frame.setCurrentViewPanel(this.summaryViewPanel);
	}

	@Override
	public void select(final SearchHit hit) {
		super.select(hit);

		// invokeLater defers this until the current event has finished, so it runs after
		// super.select has returned.
		SwingUtilities.invokeLater(new FindResultRunnable(this, hit));
	}

	@Override
	protected void clearViewer() {
		// Each panel drops its model before the base class clears the viewer.
		this.transactionViewPanel.clearModel();
		this.editableTransactionViewPanel.clearModel();
		this.pathViewPanel.clearModel();
		this.summaryViewPanel.clearModel();
		super.clearViewer();
	}

	@Override
	public void updateUI() {
		super.updateUI();

		// The panels are null until init runs, so each check lets updateUI be called before then.
		if (this.transactionViewPanel != null) {
			SwingUtilities.updateComponentTreeUI(this.transactionViewPanel.getComponent());
		}
		if (this.editableTransactionViewPanel != null) {
			SwingUtilities.updateComponentTreeUI(this.editableTransactionViewPanel.getComponent());
		}
		if (this.pathViewPanel != null) {
			SwingUtilities.updateComponentTreeUI(this.pathViewPanel.getComponent());
		}
		if (this.summaryViewPanel != null) {
			SwingUtilities.updateComponentTreeUI(this.summaryViewPanel.getComponent());
		}
	}
}
