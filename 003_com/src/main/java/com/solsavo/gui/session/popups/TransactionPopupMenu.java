/*
 * Builds the popup for one transaction. The event-driven prepare delegates to prepare(true); with
 * false, the boolean overload builds only the transaction part and skips the common tail of
 * reorder, focus, ignore, clear, SSL proxying and tool entries. Which items appear depends on the
 * request and response sizes, the WebSocket flag, whether a connection is attached, and the
 * navigator's type. The transaction field is read by TransactionProvider to feed the view-as
 * menus.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.session.SessionConfiguration;
import com.solsavo.gui.session.actions.FindInNodesAction;
import com.solsavo.gui.session.tables.TransactionSearchFilter;
import com.solsavo.gui.session.trees.SessionTree;
import com.solsavo.gui.session.trees.SessionTreePanel;
import com.solsavo.gui.transaction.actions.AdvancedRepeatAction;
import com.solsavo.gui.transaction.actions.CopyToClipboardAction;
import com.solsavo.gui.transaction.actions.CopyURLAction;
import com.solsavo.gui.transaction.actions.ExportAction;
import com.solsavo.gui.transaction.actions.PublishAction;
import com.solsavo.gui.transaction.actions.RepeatAction;
import com.solsavo.gui.transaction.actions.SaveBodyAction;
import com.solsavo.gui.transaction.actions.SaveWebSocketMessagesAction;
import com.solsavo.gui.transaction.actions.SwitchSequenceNavigatorAction;
import com.solsavo.gui.transaction.actions.SwitchStructureNavigatorAction;
import com.solsavo.gui.transaction.actions.TerminateAction;
import com.solsavo.gui.transaction.actions.TransactionComposeAction;
import com.solsavo.gui.transaction.actions.ValidateAction;
import com.solsavo.gui.transaction.actions.ViewAsTypeMenu;
import com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;
import com.xk72.common.net.Location;
import com.xk72.proxy.http.HttpUtils;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionPopupMenu extends AbstractModelNodePopupMenu {
	/**
	 * Package-visible so TransactionProvider in this package can return it to the view-as menus.
	 */
	final TransactionRecord transaction;

	public TransactionPopupMenu(@NonNull TransactionRecord transaction, NavigatorBase<?> navigator, SessionConfiguration sessionConfig, AdvancedFindDialog dialog) {
		super(transaction, navigator, sessionConfig, dialog);
		this.transaction = transaction;
	}

	@Override
	protected void prepare(Component sourceComponent, int x, int y) {
		prepare(true);
	}

	/**
	 * Protected, so a subclass can pass false to get the transaction items without the common
	 * tail.
	 */
	protected void prepare(final boolean addCommon) {
		// Transactions whose parent is a TransactionPair get an empty menu.
		if (transaction.getParent() instanceof TransactionPair) {
			return;
		}
		add(new CopyURLAction(transaction));
		add(new CopyToClipboardAction.CurlCommand(transaction));
		// Request items are left out when the request size is 0, but response items are always
		// present and only disabled for an empty response. With request size 0 and response size
		// 0, the menu shows a disabled copy-response item and no copy-request item.
		if (transaction.getRequestSize() > 0) {
			add(new CopyToClipboardAction.Request(transaction));
		}
		final CopyToClipboardAction.Response copyResponse = new CopyToClipboardAction.Response(transaction);
		copyResponse.setEnabled(transaction.getResponseSize() > 0);
		add(copyResponse);

		// The save items follow the same rule: the request item is omitted, while the response
		// item is kept but disabled when its size is 0.
		if (transaction.getRequestSize() > 0) {
			add(new SaveBodyAction.Request(transaction));
		}
		final SaveBodyAction.Response saveResponse = new SaveBodyAction.Response(transaction);
		saveResponse.setEnabled(transaction.getResponseSize() > 0);
		add(saveResponse);

		if (transaction.isWebSocket()) {
			add(new SaveWebSocketMessagesAction(transaction));
		}

		if (findDialog != null) {
			add(new FindInNodesAction(findDialog, transaction));
		}

		add(new ExportAction(transaction));

		addSeparator();

		add(new TransactionComposeAction(transaction));
		add(new RepeatAction(transaction));
		add(new AdvancedRepeatAction(transaction));
		add(new ValidateAction(transaction));
		add(new PublishAction(transaction));
		// Terminate is offered only while the transaction still has a connection attached.
		if (transaction.getConnection() != null) {
			add(new TerminateAction(transaction));
		}

		addSeparator();

		// Both view-as menus share one provider, which reads the menu's transaction field whenever
		// it is asked.
		final TransactionProvider p = new TransactionProvider(this);
		add(ViewAsTypeMenu.createRequestMenu(p));
		add(ViewAsTypeMenu.createResponseMenu(p));

		// The content-type manager is added as a location-using tool, so it appears alongside the
		// other tool entries.
		addLocationUsingTool(new TransactionViewerContentTypeManager());

		// Unlike the multiple-node menu, the separator is added only when a switch action follows
		// it. Navigators of other types get neither the separator nor an action.
		if (navigator instanceof TransactionSearchFilter || navigator instanceof SessionTree) {
			addSeparator();
			add(new SwitchStructureNavigatorAction(transaction, navigator));
		} else if (navigator instanceof SessionTreePanel) {
			addSeparator();
			add(new SwitchSequenceNavigatorAction(transaction, navigator));

		}

		if (addCommon) {
			addSeparator();

			if (addReorder()) {
				addSeparator();
			}

			addFocus();
			addIgnore();

			addSeparator();
			addClear();
			addClearOthers();

			// A null protocol is checked before isSecureProtocol is called. Only the protocol
			// decides; there is no tunnel check here.
			if (transaction.getProtocol() != null) {
				if (HttpUtils.isSecureProtocol(transaction.getProtocol())) {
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
	}

	@Override
	protected Location toLocation() {
		return transaction.toLocation();
	}
}
