/*
 * Removes one child from the dialog's hits tree model, which also prunes emptied ancestors and
 * lowers the match count. It then writes the new grouped count into the status label. The
 * constructor requires only the dialog to be non-null; parent and child are passed through
 * unchecked.
 */
package com.solsavo.gui.find;

import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class HitsDisplayUpdater implements Runnable {

    private ModelNode2 parent;
    private ModelNode2 child;
    private AdvancedFindDialog dialog;

    HitsDisplayUpdater(AdvancedFindDialog dialog, ModelNode2 parent, ModelNode2 child) {
        this.parent = parent;
        this.child = child;
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public final void run() {
        this.dialog.hitsTreeModel.removeChild(this.parent, this.child);
        var count = this.dialog.hitsTreeModel.getMatchCount();
        this.dialog.statusLabel.setText("Displaying " + ConfiguredFormatter.current().formatGrouped(count) + " results");
    }
}
