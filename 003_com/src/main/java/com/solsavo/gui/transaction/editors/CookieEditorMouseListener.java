/*
 * Shows a context menu on a cookie table when the platform's popup trigger fires, checking both
 * press and release because platforms differ in which of the two reports isPopupTrigger. The menu
 * is built fresh on each trigger from the table's model, which must be a
 * CookieEditor$EditableCookieTableModel or the cast throws.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

class CookieEditorMouseListener extends MouseAdapter {
	
	private JTable table;
	
	CookieEditorMouseListener(CookieEditor editor, final JTable table) {
		super();
		this.table = table;
		// The editor is only checked for null and is not kept.
		Objects.requireNonNull(editor);
	}
	
	@Override
	public void mousePressed(final MouseEvent e) {
		if (e.isPopupTrigger()) {
			this.showPopupMenu(e);
		}
	}
	
	@Override
	public void mouseReleased(final MouseEvent e) {
		if (e.isPopupTrigger()) {
			this.showPopupMenu(e);
		}
	}
	
	private void showPopupMenu(MouseEvent b) {
		int rowAtPoint;
		rowAtPoint =  table.rowAtPoint(b.getPoint());
		CookieEditor$EditableCookieTableModel model;
		model =  (CookieEditor$EditableCookieTableModel) this.table.getModel();
		
		JPopupMenu popup;
		popup =   new JPopupMenu();
		// rowAtPoint gives -1 below the last row or in an empty table, so only the insert-new item
		// is offered there.
		if (rowAtPoint < 0) {
			popup.add(new CookieEditor$1$1(this,  BundleUtils.getString(Strings_.LABEL_INSERTNEW),  model));
		} else {
			// Converts the view row to the model row so the items act on the right entry when the
			// table is sorted or filtered.
			rowAtPoint = table.convertRowIndexToModel(rowAtPoint);
			popup.add(new CookieEditor$1$2(this,  "Delete",  model, rowAtPoint));
			popup.add(new CookieEditor$1$3(this,  BundleUtils.getString(Strings_.LABEL_INSERTBEFORE),  model, rowAtPoint));
			popup.add(new CookieEditor$1$4(this,  BundleUtils.getString(Strings_.LABEL_INSERTAFTER),  model, rowAtPoint));
		}
		popup.show((Component) b.getSource(), b.getX(), b.getY());
	}
}
