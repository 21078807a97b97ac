/*
 * Session frame for a validation run. It keeps three viewers, built in init, and shows one
 * according to the selection: a ValidatedTransaction goes to the transaction view, a PathNode to
 * the host/path view, and several nodes to the summary frame. The title carries the invalid count
 * and, until every transaction is done, the percent complete, both taken from a
 * ValidationStatistics pass over the session. Find hits go to the transaction view, and the shared
 * repeat action is pointed at repeat-and-validate whenever the navigator returns a selection.
 */
package com.solsavo.validator.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.DelegatingAction;
import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.session.popups.ValidatorMultipleNodePopupMenu;
import com.solsavo.gui.session.popups.ValidatorTransactionPopupMenu;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.validator.ValidatorVisitor;
import com.solsavo.validator.ValidationStatistics;
import com.solsavo.validator.ValidatedTransaction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.Action;

import org.eclipse.jdt.annotation.NonNull;

public class ValidatorSessionFrame extends AbstractSessionFrame {
	/**
	 * Shared by all frames and incremented only by the unnamed constructor, so such frames are
	 * titled "Validation 1", "Validation 2" and so on.
	 */
	private static int sessionCounter = 1;

	private ValidatorTransactionViewFrame transactionViewer;
	private ValidatorHostPathFrame pathViewer;
	private ValidatorTransactionFrame summaryViewer;

	/**
	 * This single instance is reused as the repeat action's delegate each time the selection
	 * actions are switched.
	 */
	private final Action repeatAndValidateTransactionAction = new RepeatAndValidateSessionAction(this,
			BundleUtils.getString(Strings_.ACTION_REPEATVALIDATE_NAME));

	public ValidatorSessionFrame(final @NonNull ValidatorVisitor session, File file) {
		super(session, file);
	}

	public ValidatorSessionFrame(final @NonNull ValidatorVisitor session) {
		super(session, "Validation " + sessionCounter++);
	}

	@Override
	public void select(SearchHit hit) {
		super.select(hit);
		// After the base selection, the transaction viewer loads the hit's parent node and opens
		// the request or response tab chosen by the hit's flags.
		transactionViewer.showFindResult(hit);
	}

	@Override
	protected void init() {
		// Built before super.init(), so the viewers already exist for anything the base
		// initialization does.
		transactionViewer = new ValidatorTransactionViewFrame(this);
		pathViewer = new ValidatorHostPathFrame(this);
		summaryViewer = new ValidatorTransactionFrame(this);
		super.init();
	}

	@Override
	protected void viewModelNode(final @NonNull ModelNode2 node) {
		// A single node of any other type leaves the current view panel unchanged.
		if(node instanceof ValidatedTransaction) {
			transactionViewer.setModel(node);
			setCurrentViewPanel(transactionViewer);
		}
		else if(node instanceof PathNode) {
			pathViewer.setModel(node);
			setCurrentViewPanel(pathViewer);
		}
	}

	@Override
	protected void viewModelNodes(final @NonNull ModelNode2 @NonNull [] node) {
		// Several selected nodes always go to the summary frame, whatever their types.
		summaryViewer.setModel(node);
		setCurrentViewPanel(summaryViewer);
	}

	@Override
	protected void setTitleFromName(String name) {
		ValidationStatistics statistics = new ValidationStatistics();
		session.accept(statistics);

		// Example: 3 of 8 completed gives 37.5, rounded to 38, so the title reads "name (k
		// invalid, 38% complete)"; at 8 of 8 it reaches 100 and the percentage is dropped. With no
		// transactions, 0*100/0 is NaN, which Math.round turns into 0.
		int percentCompleted = (int)Math.round((statistics.getCompletedCount() * 100d) / statistics.getTransactionCount());
		if(percentCompleted < 100)
			super.setTitleFromName(name + " (" + statistics.getErrorCount() + " invalid, " + percentCompleted + "% complete)");
		else
			super.setTitleFromName(name + " (" + statistics.getErrorCount() + " invalid)");
	}

	@Override
	protected boolean showPopup(final @NonNull ModelNode2 @NonNull [] nodes, NavigatorBase<ModelNode2> source, MouseEvent e) {
		// A single ValidatedTransaction gets the transaction menu, and any other single node or
		// any multiple selection gets the multiple-node menu; every path returns true.
		if(nodes.length == 1) {
			if(nodes[0] instanceof ValidatedTransaction) {
				new ValidatorTransactionPopupMenu((ValidatedTransaction)nodes[0], source).show((Component)e.getSource(), e.getX(), e.getY());
				return true;
			}
			new ValidatorMultipleNodePopupMenu(nodes, source).show((Component)e.getSource(), e.getX(), e.getY());
			return true;
		}
		new ValidatorMultipleNodePopupMenu(nodes, source).show((Component)e.getSource(), e.getX(), e.getY());
		return true;
	}

	@Override
	protected void switchSelectionActions() {
		super.switchSelectionActions();
		// When applySwitcher returns false, the rest of the method is skipped and the delegates
		// are left as they were.
		if(!actionSwitchboard.applySwitcher(this))
			return;
		DelegatingAction repeatTransactionAction = actionSwitchboard.createAction("repeatTransactionAction");
		DelegatingAction compose = actionSwitchboard.createAction("compose");
		DelegatingAction composeNew = actionSwitchboard.createAction("composeNew");
		DelegatingAction validateTransactionAction = actionSwitchboard.createAction("validateTransactionAction");
		DelegatingAction publishTransactionAction = actionSwitchboard.createAction("publishTransactionAction");
		ModelNode2[] selection = activeNavigator().getSelectedItems();
		// Compose, new compose, validate and publish are cleared in both branches; only the repeat
		// action differs, set to repeat-and-validate when the navigator returns a selection and
		// cleared when it returns null.
		if(selection != null) {
			repeatTransactionAction.setDelegate(repeatAndValidateTransactionAction);
			compose.setDelegate(null);
			composeNew.setDelegate(null);
			validateTransactionAction.setDelegate(null);
			publishTransactionAction.setDelegate(null);
		}
		else {
			repeatTransactionAction.setDelegate(null);
			compose.setDelegate(null);
			composeNew.setDelegate(null);
			validateTransactionAction.setDelegate(null);
			publishTransactionAction.setDelegate(null);
		}
	}
}
