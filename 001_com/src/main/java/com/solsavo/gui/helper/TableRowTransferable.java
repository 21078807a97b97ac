/*
 * Carries the model row indices of a table drag between TableRowTransferHandler's export and its
 * drop. It offers only the handler's rowFlavor.
 */
package com.solsavo.gui.helper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class TableRowTransferable implements Transferable {

    /**
     * Model row indices captured at export time.
     */
    private int[] rows;
    private AddRemoveUpDownTableHelper.TableRowTransferHandler handler;

    TableRowTransferable(AddRemoveUpDownTableHelper.TableRowTransferHandler handler, int[] rows) {
        this.handler = handler;
        this.rows = rows;
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{AddRemoveUpDownTableHelper.TableRowTransferHandler.rowFlavor};
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the handler's rowFlavor is supported, and it is compared with equals.
        return flavor.equals(AddRemoveUpDownTableHelper.TableRowTransferHandler.rowFlavor);
    }

    @Override
    public final Object getTransferData(DataFlavor flavor) {
        // Returns the stored array as it is. The handler's canImport checks for rowFlavor before a
        // drop reads the array.
        return rows;
    }
}
