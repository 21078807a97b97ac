package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.utils.TableUtils;

import java.awt.Component;
import java.awt.Font;

import javax.swing.table.TableCellRenderer;

public class ProtobufTreeTable extends JTreeTable {
    final AbstractProtobufTreeViewer owner;

    ProtobufTreeTable(AbstractProtobufTreeViewer owner, TreeTableModel treeModel) {
        super(treeModel);
        this.owner = owner;
    }

    @Override
    public void doLayout() {
        // Columns are fitted to their content before the superclass lays out, so the layout works
        // with the fitted widths.
        TableUtils.autoSizeColumns(this);
        super.doLayout();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        Component component = super.prepareRenderer(renderer, row, col);
        Object node = nodeForRow(row);
        boolean defaultValue = (node instanceof ProtobufFieldSource) && !((ProtobufFieldSource) node).isRepeated();
        // Unset fields are shown in italics: the name column, and the value column for messages
        boolean italic = defaultValue && (col == 0 || ((node instanceof MessageNode) && col == 2));
        Font font = component.getFont();
        // The font is replaced only when the style must change, and a reused renderer is set back
        // to plain.
        if (italic && !font.isItalic()) {
            component.setFont(font.deriveFont(Font.ITALIC));
        } else if (!italic && font.isItalic()) {
            component.setFont(font.deriveFont(Font.PLAIN));
        }
        return component;
    }
}
