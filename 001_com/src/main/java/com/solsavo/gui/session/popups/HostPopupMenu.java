/*
 * Builds the popup for a host node. It has copy, save, export and optional find entries, then
 * repeat, compose, validate and publish actions, then sorting, focus, ignore and clearing. An SSL
 * proxying section follows for secure or tunnelled hosts, and the location tools come last.
 * Node-dependent actions receive the host itself, except ExportAction, which takes the nodes
 * array. toLocation returns the host's location, used by the ignore, tool and SSL entries.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.Navigator;
import com.solsavo.gui.session.ColorRuleSet;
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
	private final Host2 host;

	public HostPopupMenu(@NonNull Host2 host, Navigator<?> navigator, ColorRuleSet focusManager, AdvancedFindDialog findDialog) {
		super(host, navigator, focusManager, findDialog);
		this.host = host;
	}

	@Override
	protected void prepare(Component invoker, int x, int y) {
		this.add(new CopyURLAction(this.host));
		this.add(new CopyURLsAction(this.host));
		this.add(new SaveTransactionsAction(this.host));
		this.add(new ExportAction(this.nodes));
		if (this.findDialog != null) {
			this.add(new FindInNodesAction(this.findDialog, this.host));
		}
		this.addSeparator();
		this.add(new RepeatAction(host));
		this.add(new AdvancedRepeatAction(host));
		this.add(new PathComposeAction(host));
		this.add(new ValidateAction(host));
		this.add(new PublishAction(host));
		this.addSeparator();
		// A separator follows only if addReorder added something, which avoids an empty group
		// between two separators.
		if (this.addReorder())
			this.addSeparator();
		// The result of addFocus is ignored, so Focus and Ignore form one group whether or not
		// Focus was added.
		this.addFocus();
		this.addIgnore();
		this.addSeparator();
		this.addClear();
		this.addClearOthers();
		// The SSL section appears when HttpUtils treats the scheme as secure or when the host is a
		// tunnel.
		if (HttpUtils.isSecureProtocol(host.getScheme()) || host.isTunnel()) {
			this.addSeparator();
			this.addSSLProxyingSelector();
		}
		// If no tools exist, the separators added here end up trailing and show removes them.
		this.addSeparator();
		this.addSelectingTools();
		this.addSeparator();
		this.addUsingTools();
	}

	@Override
	protected Location toLocation() {
		return this.host.getLocation();
	}
}
