/*
 * Builds the right-click menu for one host node. prepare adds items in a fixed order: copy, save,
 * export and find actions bound to the host; then repeat, compose, validate and publish; then the
 * inherited reorder, focus, ignore, clear, SSL proxying and tool entries. Separators divide the
 * groups. toLocation gives the base class the host's own location.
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
import com.solsavo.model.Host2;
import com.xk72.common.net.Location;
import com.xk72.proxy.http.HttpUtils;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class HostPopupMenu extends AbstractModelNodePopupMenu {
	/**
	 * Kept with its concrete type so prepare can read getProtocol and isTunnel. ExportAction
	 * instead receives the inherited nodes array.
	 */
	private final Host2 host;

	public HostPopupMenu(@NonNull Host2 host, NavigatorBase<?> navigator, SessionConfiguration sessionConfig, AdvancedFindDialog dialog) {
		super(host, navigator, sessionConfig, dialog);
		this.host = host;
	}

	@Override
	protected void prepare(Component sourceComponent, int x, int y) {
		add(new CopyURLAction(host));
		add(new CopyURLsAction(host));
		add(new SaveTransactionsAction(host));
		add(new ExportAction(nodes));
		// The dialog passed to the constructor may be null, and then no find entry is offered.
		if (findDialog != null) {
			add(new FindInNodesAction(findDialog, host));
		}
		addSeparator();

		add(new RepeatAction(host));
		add(new AdvancedRepeatAction(host));
		add(new PathComposeAction(host));
		add(new ValidateAction(host));
		add(new PublishAction(host));

		addSeparator();

		// addReorder reports whether it added anything, so the second separator appears only when
		// reorder entries exist.
		if (addReorder()) {
			addSeparator();
		}

		addFocus();
		addIgnore();

		addSeparator();
		addClear();
		addClearOthers();

		// The SSL proxying selector is offered when the host uses a secure protocol or is marked
		// as a tunnel. A plain host that is not a tunnel gets neither the selector nor its
		// separator.
		if (HttpUtils.isSecureProtocol(host.getProtocol()) || host.isTunnel()) {
			// can enable SSL proxying for this host
			addSeparator();
			addSSLProxyingSelector();
		}

		addSeparator();
		addSelectingTools();

		addSeparator();
		addUsingTools();
	}

	@Override
	protected Location toLocation() {
		return host.toLocation();
	}
}
