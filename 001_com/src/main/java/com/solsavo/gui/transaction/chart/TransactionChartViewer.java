/*
 * Assembles a tab pane, with tabs along the bottom, holding five chart views of the selected
 * transactions. Four are tables: timeline, sizes, duration and types. The fifth is a flow panel.
 * Each table is a ChartJTable over its own model, given its renderers, styled and wrapped in a
 * transparent scroll pane. setModels hands the same node array to every view, and the tab pane is
 * the component shown.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.lib.CharlesTabbedPane;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.TransactionPane;
import com.solsavo.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.solsavo.gui.transaction.lib.TransactionRowListener;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public final class TransactionChartViewer implements TransactionPane {

	private ChartTimelineTableModel timelineModel;
	private ChartSizeTableModel sizeModel;
	private ChartDurationTableModel durationModel;
	private ChartTypeTableModel typeModel;
	private FlowChartPanel flowPanel;

	private final SelectionListener session;
	private final @NonNull CharlesTabbedPane tabs;

	public TransactionChartViewer(SelectionListener session) {

		this.session = session;
		tabs = new CharlesTabbedPane(JTabbedPane.BOTTOM);
		
		UIUtils.styleTabbedPane(tabs);
		
		// Code that holds only the tab pane can read this viewer back from its client property
		// under this key.
		tabs.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
	
		// timeline

		timelineModel = new ChartTimelineTableModel();

		// Column 1 of each three-column table shows the transaction's file name, and column 2
		// shows the chart bar.
		JTable t1 = new ChartJTable.ThreeCol(timelineModel,
				"ChartPanel.TIMELINE_TABLE_COLUMN_STATES");

		UIUtils.enableFillViewport(t1);
		t1.getColumnModel().getColumn(1)
				.setCellRenderer(new TransactionFileNameTableCellRenderer());
		t1.getColumnModel().getColumn(2)
				.setCellRenderer(new DefaultChartTableCellRenderer());
		t1.setShowVerticalLines(false);
		TableUtils.applyTableStyle(t1);

		// The timeline, size and duration tables get a row listener tied to the session. The types
		// table gets none, because its rows are per-type totals rather than single transactions.
		t1.addMouseListener(new TransactionRowListener(t1, this.session));

		JScrollPane p1 = new JScrollPane(t1);
		UIUtils.makeScrollPaneTransparent(p1);
		
		tabs.add(p1, "Timeline");

		// size

		sizeModel = new ChartSizeTableModel();

		JTable t2 = new ChartJTable.ThreeCol(sizeModel,
				"ChartPanel.SIZE_TABLE_COLUMN_STATES");

		UIUtils.enableFillViewport(t2);
		t2.getColumnModel().getColumn(1)
				.setCellRenderer(new TransactionFileNameTableCellRenderer());
		t2.getColumnModel().getColumn(2)
				.setCellRenderer(new DefaultChartTableCellRenderer(50));
		t2.setShowVerticalLines(false);
		TableUtils.applyTableStyle(t2);
		t2.addMouseListener(new TransactionRowListener(t2, this.session));

		JScrollPane p2 = new JScrollPane(t2);
		UIUtils.makeScrollPaneTransparent(p2);

		tabs.add(p2, "Sizes");

		// Duration

		durationModel = new ChartDurationTableModel();

		JTable t3 = new ChartJTable.ThreeCol(durationModel,
				"ChartPanel.DURATION_TABLE_COLUMN_STATES");
		UIUtils.enableFillViewport(t3);
		t3
				.getColumnModel()
				.getColumn(1)
				.setCellRenderer(new TransactionFileNameTableCellRenderer());
		t3.getColumnModel().getColumn(2)
				.setCellRenderer(new DefaultChartTableCellRenderer());
		t3.setShowVerticalLines(false);
		TableUtils.applyTableStyle(t3);

		t3.addMouseListener(new TransactionRowListener(t3, this.session));

		JScrollPane p3 = new JScrollPane(t3);
		UIUtils.makeScrollPaneTransparent(p3);
		tabs.add(p3, "Duration");

		// Type

		typeModel = new ChartTypeTableModel();
		JTable t4 = new ChartJTable.TwoCol(typeModel,
				"ChartPanel.TYPE_TABLE_COLUMN_STATES");

		UIUtils.enableFillViewport(t4);
		// The two-column type table shows the MIME type with its icon, then the type's share of
		// the total size.
		t4.getColumnModel().getColumn(0)
				.setCellRenderer(new MimeTypeTableCellRenderer());
		t4.getColumnModel().getColumn(1)
				.setCellRenderer(new DefaultChartTableCellRenderer(70));
		t4.setShowVerticalLines(false);
		TableUtils.applyTableStyle(t4);

		JScrollPane p4 = new JScrollPane(t4);
		UIUtils.makeScrollPaneTransparent(p4);
		tabs.add(p4, "Types");

		// Flow

		flowPanel = new FlowChartPanel();
		JScrollPane p5 = new JScrollPane(flowPanel);
		UIUtils.makeScrollPaneTransparent(p5);
		tabs.add(p5, "Flow");
	}

	@Override
	public final @NonNull JComponent getComponent() {
		return tabs;
	}

	@Override
	public final void setModels(final @NonNull ModelNode2 @NonNull [] nodes) {
		// All five views receive the same array in the same call, so the tabs stay in step with
		// each other.
		timelineModel.view(nodes);
		sizeModel.view(nodes);
		durationModel.view(nodes);
		typeModel.view(nodes);
		flowPanel.view(nodes);
	}

	/**
	 * clear leaves every view showing its last models; they change only when setModels is called
	 * again.
	 */
	@Override
	public final void clear() {
	}

	@Override
	public final @NonNull String getTitle() {
		return "Chart";
	}
}
