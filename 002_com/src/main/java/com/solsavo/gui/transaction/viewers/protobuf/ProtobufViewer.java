/*
 * A base for viewers that show a protobuf payload as a tree table, named "Protobuf" with a default
 * width of 120. createTreeBodyViewer builds the table over a ProtobufTreeModel and then runs
 * configureTable. configureTable adds single-child expansion, a context-menu mouse listener, the
 * tree cell renderer and the standard table style. It then sets root visibility from the root
 * node's type.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.ConsumerMouseListener;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;

import java.util.EnumSet;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ProtobufViewer<@NonNull V extends TransactionViewer2> extends AbstractProtocolBuffersViewer<V> {

	public ProtobufViewer(@NonNull Class<V> viewerClass) {
		super(viewerClass);
	}

	@Override
	public final String getName() {
		return "Protobuf";
	}

	@Override
	public final int getDefaultWidth() {
		return 120;
	}

	protected final @NonNull AbstractProtocolBuffersTreeBodyViewer$1 createTreeBodyViewer(@NonNull ProtobufTreeModel model) {
		// The table gets this viewer and the model before it is configured.
		AbstractProtocolBuffersTreeBodyViewer$1 table = new AbstractProtocolBuffersTreeBodyViewer$1(this, model);
		configureTable(table, model);
		return table;
	}

	protected final void configureTable(JTreeTable table, ProtobufTreeModel model) {
		table.getTree().addTreeExpansionListener(new SingleChildExpander());
		table.addMouseListener(new ConsumerMouseListener(this::showContextMenu));
		table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
		TableUtils.applyTableStyle(table, EnumSet.noneOf(TableOptions.class));
		// A list of delimited messages hides its synthetic root
		boolean rootVisible = true;
		if (model.getRoot() instanceof DelimitedMessageListNode) {
			rootVisible = false;
		}
		table.getTree().setRootVisible(rootVisible);
		// Row 0 is the root only while the root is shown, so expanding it reveals the first level.
		// When the root is hidden, this step is skipped.
		if (rootVisible) {
			table.getTree().expandRow(0);
		}
	}

}
