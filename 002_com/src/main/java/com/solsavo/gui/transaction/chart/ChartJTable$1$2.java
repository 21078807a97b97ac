/*
 * Popup action that copies the owning table, rendered to an image, to the clipboard as an
 * ImageTransferable; a null owner fails at construction.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.gui.transaction.actions.CopyToClipboardAction;

import java.awt.datatransfer.Transferable;
import java.util.Objects;

class ChartJTable$1$2 extends CopyToClipboardAction {
    final ChartPopupListener owner;

    ChartJTable$1$2(final ChartPopupListener owner, final String s) {
        super(s);
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected Transferable getBody() {
        return new ImageTransferable(this.owner.table.renderToImage());
    }
}
