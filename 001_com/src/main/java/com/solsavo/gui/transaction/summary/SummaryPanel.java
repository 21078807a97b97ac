package com.solsavo.gui.transaction.summary;

import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.TransactionPane;
import com.solsavo.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.solsavo.gui.transaction.lib.TransactionRowListener;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public final class SummaryPanel implements TransactionPane {
	
	private SummaryTableModel tableModel;
	
	@NonNull private final JComponent component;

	public SummaryPanel(SelectionListener selectionListener) {
		tableModel = new SummaryTableModel();

		// Table
		JTable table = new SummaryJTable(tableModel, "SummaryPanel.TABLE_COLUMN_STATES");
		UIUtils.enableFillViewport(table);
		table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
		table.setShowVerticalLines(false);
		TableUtils.applyTableStyle(table);
		table.setRowHeight(Math.max(table.getRowHeight(), 20));
		table.addMouseListener(new TransactionRowListener(table, selectionListener));

		final JScrollPane scrollPane = new JScrollPane(table);
		UIUtils.makeScrollPaneTransparent(scrollPane);
		scrollPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
		component = scrollPane;
	}

	@Override
	public final void clear() {
		tableModel.clear();
	}

	@Override
	public final void setModels(@NonNull ModelNode2 @NonNull [] nodes) {
		tableModel.view(nodes);
	}

	@Override
	public final @NonNull String getTitle() {
		return "Summary";
	}

	@Override
	@NonNull
	@Generated
	public final JComponent getComponent() {
		return component;
	}
}
