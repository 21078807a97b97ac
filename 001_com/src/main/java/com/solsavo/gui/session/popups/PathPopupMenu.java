/*
 * Builds the popup for a path node, with the same layout as the host menu. It has copy, save,
 * export and optional find, the repeat-related actions, then sorting, focus, ignore and clearing,
 * an SSL section, and then the location tools. Actions receive the path, while ExportAction takes
 * the nodes array. toLocation returns the path's own location.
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
import com.solsavo.model.Path2;
import com.xk72.common.net.Location;
import com.xk72.proxy.http.HttpUtils;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class PathPopupMenu extends AbstractModelNodePopupMenu {
	private final Path2 path;

	public PathPopupMenu(@NonNull Path2 path, Navigator<?> navigator, ColorRuleSet focusManager, AdvancedFindDialog findDialog) {
		super(path, navigator, focusManager, findDialog);
		this.path = path;
	}

	@Override
	protected void prepare(Component invoker, int x, int y) {
		this.add(new CopyURLAction(this.path));
		this.add(new CopyURLsAction(this.path));
		this.add(new SaveTransactionsAction(this.path));
		this.add(new ExportAction(this.nodes));
		if (this.findDialog != null)
			this.add(new FindInNodesAction(this.findDialog, this.path));
		this.addSeparator();
		this.add(new RepeatAction(path));
		this.add(new AdvancedRepeatAction(path));
		this.add(new PathComposeAction(path));
		this.add(new ValidateAction(path));
		this.add(new PublishAction(path));
		this.addSeparator();
		// A separator follows only when addReorder added entries.
		if (this.addReorder())
			this.addSeparator();
		this.addFocus();
		this.addIgnore();
		this.addSeparator();
		this.addClear();
		this.addClearOthers();
		// The SSL section depends on the scheme of the host found from this path. The scheme is
		// checked for null before HttpUtils is asked whether it is secure. Unlike the host menu, a
		// tunnel alone does not add the section.
		if (this.path.findHost().getScheme() != null && HttpUtils.isSecureProtocol(this.path.findHost().getScheme())) {
			this.addSeparator();
			this.addSSLProxyingSelector();
		}
		// Separators before the tool groups are trimmed by show when they end up last.
		this.addSeparator();
		this.addSelectingTools();
		this.addSeparator();
		this.addUsingTools();
	}

	@Override
	protected Location toLocation() {
		return this.path.getLocation();
	}
}
