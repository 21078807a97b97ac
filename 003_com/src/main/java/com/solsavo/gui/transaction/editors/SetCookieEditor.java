/*
 * Editable cookie view: builds a CookieTreeTableModel over the cookie list the parent viewer
 * supplies, puts editors and a context-menu listener on the tree table, and writes the edited
 * cookies back on commit. Commit first stops any cell edit in progress so the last typed value
 * reaches the model. Then, only if the viewer is dirty and its side has headers, it removes all
 * Set-Cookie headers and adds one formatted header per cookie, in list order.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.gen.CookiesViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.eclipse.jdt.annotation.NonNull;

public final class SetCookieEditor extends CookiesViewer {
	
	@Override
	protected final TreeTableModel createModel(final List n) {
		return new CookieTreeTableModel(this, n);
	}
	
	@Override
	protected final void setupTreeTable(final JTreeTable treeTable) {
		final JTextField editor;
		(editor = new JTextField())
		.setBorder (new LineBorder (Color.black));
		editor.setHorizontalAlignment(SwingConstants.CENTER);
		UIUtils.styleTextField(editor);
		editor.setOpaque(true);
		// Column 0 reports TreeTableModel.class, so this bordered, centred text field edits cookie
		// names; column 1 reports Object.class and is edited by ValueCellEditor.
		treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(
				editor));
		treeTable.setDefaultEditor(Object.class, new ValueCellEditor());
		treeTable.addMouseListener(new CookieTableMouseListener(this, treeTable));
		TableUtils.enableTerminateEditOnFocusLost(treeTable);
		TableUtils.applyTableStyle(treeTable);
	}
	
	@Override
	protected final boolean commitChanges(final boolean b, final @NonNull TransactionViewer2 transactionViewer2) {
		final TreeTableViewer treeTableViewer;
		final JTreeTable treeTable;
		TableUtils.stopEditingRecursively((Container)(treeTable=(treeTableViewer=(TreeTableViewer)transactionViewer2)
				.getTreeTable()));
		if (treeTableViewer.isDirty()) {
			final CookieTreeTableModel cookieTreeTableModel = (CookieTreeTableModel)treeTable
					.getModel();
			final TransactionSide side;
			final Fields headers;
			if ((headers = treeTableViewer.getTransaction().getHeaders(side = treeTableViewer.getSide())) != null) {
				// Only HttpFields are accepted; any other Fields type aborts the commit with an
				// exception before any header is removed.
				if (!(headers instanceof HttpFields)) {
					throw new IllegalStateException("SetCookieEditor only supports HttpFields");
				}
				// replace all Set-Cookie headers with the edited cookies
				headers.removeField("Set-Cookie");
				for (final SetCookie setCookie : cookieTreeTableModel.getCookies()) {
					headers.addField("Set-Cookie", SetCookie.format(setCookie));
				}
			}
		}
		// Returns true whether or not anything was written, including when the side has no
		// headers.
		return true;
	}
}
