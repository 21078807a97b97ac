/*
 * Base for viewers that show decoded protobuf messages as an expandable tree-table. Subclasses
 * build a ProtobufTreeModel and pass it to createTreeBodyViewer, which wraps it in a
 * ProtobufTreeTable and then styles it through configureTable.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;

import java.util.EnumSet;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractProtobufTreeViewer<@NonNull V extends ViewerContent> extends AbstractProtocolBuffersViewer<V> {

    // CONSTRUCTORS

    public AbstractProtobufTreeViewer(final @NonNull Class<V> outputCls) {
        super(outputCls);
    }


    // ACCESSORS

    @Override
    public final @NonNull String getTitle() {
        return "Protobuf";
    }
    
    @Override
    public final int getTabIndex() {
        // 120 is higher than the 110 used by the text viewer.
        return 120;
    }


    // IMPLEMENTATION

    protected final @NonNull JTreeTable createTreeBodyViewer(final @NonNull ProtobufTreeModel model) {
        final JTreeTable ptv = new ProtobufTreeTable(this, model);
        configureTable(ptv, model);
        return ptv;
    }

    protected final void configureTable(final JTreeTable table, ProtobufTreeModel model) {
        // The expansion listener, popup menu and cell renderer are attached to the table's tree
        // before the shared table style is applied with no extra options.
        table.getTree().addTreeExpansionListener(new SingleChildExpander());
        createPopupMenu(table);
        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());

        TableUtils.applyTableStyle(table, EnumSet.noneOf(TableOptions.class));

        // The root is hidden when it is only a list of delimited messages
        boolean showRoot = !(model.getRoot() instanceof DelimitedMessageList);
        table.getTree().setRootVisible(showRoot);
        // A visible root is expanded at row 0 so its first level of fields shows at once; a hidden
        // DelimitedMessageList root is skipped here.
        if (showRoot) {
            table.getTree().expandRow(0);
        }
    }

}
