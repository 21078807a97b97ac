/*
 * Builds the popup for one path node. Its item order matches the host menu, but every action is
 * bound to the path. Whether SSL proxying is offered depends on the protocol of the host node that
 * owns the path, found through findHostNode. toLocation hands the base class the path's own
 * location.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.session.SessionConfiguration;
import com.solsavo.gui.session.actions.FindInNodesAction;
import com.solsavo.gui.transaction.actions.AdvancedRepeatAction;
import com.solsavo.gui.transaction.actions.CopyURLAction;
import com.solsavo.gui.transaction.actions.CopyURLsAction;
import com.solsavo.gui.transaction.actions.ExportAction;
import com.solsavo.gui.transaction.actions.PathComposeAction;
import com.solsavo.gui.transaction.actions.PublishAction;
import com.solsavo.gui.transaction.actions.RepeatAction;
import com.solsavo.gui.transaction.actions.SaveTransactionsAction;
import com.solsavo.gui.transaction.actions.ValidateAction;
import com.solsavo.model.PathNode;
import com.xk72.common.net.Location;
import com.xk72.proxy.http.HttpUtils;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class PathPopupMenu extends AbstractModelNodePopupMenu {
	/**
	 * Kept with its concrete type so prepare can call findHostNode on it.
	 */
	private final PathNode path;

	public PathPopupMenu(@NonNull PathNode path, NavigatorBase<?> navigator, SessionConfiguration sessionConfig, AdvancedFindDialog dialog) {
		super(path, navigator, sessionConfig, dialog);
		this.path = path;
	}

	@Override
	protected void prepare(Component sourceComponent, int x, int y) {
		add(new CopyURLAction(path));
		add(new CopyURLsAction(path));
		add(new SaveTransactionsAction(path));
		add(new ExportAction(nodes));
		// The find entry appears only when a find dialog was supplied, since the constructor
		// accepts null.
		if (findDialog != null) {
			add(new FindInNodesAction(findDialog, path));
		}
		addSeparator();

		add(new RepeatAction(path));
		add(new AdvancedRepeatAction(path));
		add(new PathComposeAction(path));
		add(new ValidateAction(path));
		add(new PublishAction(path));

		addSeparator();

		// The extra separator is added only when addReorder reports that it added entries.
		if (addReorder()) {
			addSeparator();
		}

		addFocus();
		addIgnore();

		addSeparator();
		addClear();
		addClearOthers();

		// A path needs an owning host node here. A null protocol is checked before
		// isSecureProtocol sees it. Only the protocol counts; unlike the host menu, the tunnel
		// flag is not considered.
		if (path.findHostNode().getProtocol() != null) {
			if (HttpUtils.isSecureProtocol(path.findHostNode().getProtocol())) {
				// can enable SSL proxying for this host
				addSeparator();
				addSSLProxyingSelector();
			}
		}

		addSeparator();
		addSelectingTools();

		addSeparator();
		addUsingTools();
	}

	@Override
	protected Location toLocation() {
		return path.toLocation();
	}
}
