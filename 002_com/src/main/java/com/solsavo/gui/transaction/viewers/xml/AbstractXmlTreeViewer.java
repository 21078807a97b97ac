/*
 * Base for XML viewers that show a body as a tree table: each one is named "XML", its priority
 * moves up or down with the xmlDetected flag, and subclasses share one table styling step.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;

import java.util.EnumSet;

import org.eclipse.jdt.annotation.NonNull;

abstract class AbstractXmlTreeViewer<@NonNull V extends TransactionViewer2> extends BinaryTransferable<V> {
    AbstractXmlTreeViewer(@NonNull Class<V> viewerClass) {
        super(viewerClass);
    }

    @Override
    public String getName() {
        return "XML";
    }

    @Override
    public int getPriority() {
        // Example: with a base priority of 10, a record whose headers marked XML scores 11, and
        // one found only by sniffing its body scores 9.
        return super.getPriority() + (xmlDetected ? 1 : -1);
    }

    protected static void setupTable(JTreeTable table) {
        // An empty option set applies the default table style with no extras.
        TableUtils.applyTableStyle(table, EnumSet.noneOf(TableUtils.TableOptions.class));
        table.addMouseListener(new CellDoubleClickListener(2));
    }
}
