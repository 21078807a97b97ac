// Stand-in for org.violetlib.vaquaclient.JTableWithMargins (VAquaClient, served by no registry):
// a plain JTable; the VAqua look and feel draws the margins itself where it is present.
package org.violetlib.vaquaclient;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JTableWithMargins extends JTable {

	private static final long serialVersionUID = 1L;

	public JTableWithMargins(TableModel model) {
		super(model);
	}
}
