/*
 * Presents a titled transaction panel whose content is a headerless tree table over a
 * TransactionDetails model, wrapped in a scroll pane. New entries go to both the base panel and
 * the model, and clearing resets the base panel before refreshing the model.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.gui.utils.UIUtils.TreeOptions;
import com.solsavo.model.ModelNode2;

import java.util.EnumSet;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.eclipse.jdt.annotation.NonNull;

public class GeneralPanel extends AbstractTransactionPanel
{
	private final TransactionDetails model;
	private final @NonNull JScrollPane scrollPane;
	public JTreeTable table;
	private final @NonNull String title;

	public GeneralPanel(@NonNull String title, TransactionDetails model)
	{
		super();
		this.title = title;
		this.model = model;
		table = new JTreeTable(model.getModel())
		{
		};
		// Dropping the header leaves only the tree rows visible.
		table.setTableHeader(null);
		scrollPane = createTreePane(table);
		UIUtils.styleTreeTableWithOptions(table, EnumSet.of(TreeOptions.CustomFont, TreeOptions.ContentTextSize));
	}

	@NonNull
	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public final @NonNull JComponent getComponent() {
		return scrollPane;
	}

	@Override
	public void setModels(@NonNull ModelNode2 @NonNull [] entries) {
		super.setModels(entries);
		// The table keeps the same model object, so new transactions reach it through this call
		// rather than through a rebuilt table.
		model.setTransactions(entries);
	}

	@Override
	public final void clear() {
		super.clear();
		model.refresh();
	}
}
