/*
 * Turns the Set-Cookie viewer into an editor. It builds a CookieTableModel over the cookies and
 * fits the tree table with cell editors, a popup handler and commit-on-focus-loss. When the tab is
 * left, it writes the edited cookies back as Set-Cookie headers.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.gen.SetCookieViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.eclipse.jdt.annotation.NonNull;

public final class CookiesEditor extends SetCookieViewer {

	@Override
	protected final TreeTableModel buildTreeModel(final List cookies) {
		return new CookieTableModel(this, cookies);
	}

	@Override
	protected final void configureTable(final JTreeTable treeTable) {
		// Cookie names are edited in a centred text field with a black border; value cells go
		// through DelegatingCellEditor.
		final JTextField textField = new JTextField();
			textField.setBorder(new LineBorder(Color.black));
			textField.setHorizontalAlignment(JTextField.CENTER);
			UIUtils.styleTextComponent(textField);
			textField.setOpaque(true);
		treeTable.setDefaultEditor(TreeTableModel2.class, new DefaultCellEditor(textField));
		treeTable.setDefaultEditor(Object.class, new DelegatingCellEditor());
		treeTable.addMouseListener(new CookieTreePopupHandler(this, treeTable));
		TableUtils.enableTerminateEditOnFocusLost(treeTable);
		TableUtils.applyTableStyle(treeTable);
	}

	@Override
	protected final boolean onDeselect(final boolean isSilent, @NonNull final ViewerContent viewerJustUserEdited) {
		final TreeTableViewer editedViewer =  (TreeTableViewer)viewerJustUserEdited;
		final JTreeTable treeTable = editedViewer.getTreeTable();
		// Pending cell edits are committed first, so the cookie list holds what the user typed
		// before it is read.
		TableUtils.stopEditingRecursively((Container) treeTable);
		// Headers are rewritten only when something changed; otherwise the original Set-Cookie
		// lines stay untouched.
		if (editedViewer.isDirty()) {
			final CookieTableModel model = (CookieTableModel)treeTable.getModel();
			final TransactionRecord transaction = editedViewer.getTransaction();
			final TransactionSide side = editedViewer.getSide();
			final Fields headers = transaction.getHeaders(side);
			if (headers != null) {
				if (!(headers instanceof HttpFields)) {
					throw new IllegalStateException("SetCookieEditor only supports HttpFields");
				}
				// Every existing Set-Cookie field is dropped and one is added per cookie in list
				// order, so deleted cookies disappear and the new order is kept. When the headers
				// are null, nothing is written.
				headers.removeField("Set-Cookie");
				for (SetCookie cookie : model.getCookies()) {
					headers.addField("Set-Cookie", SetCookie.format(cookie));
				}
			}
		}
		// Always returns true, so this method never refuses leaving the tab.
		return true;
	}

}
