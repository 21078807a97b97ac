/*
 * When run, removes one node from the results tree, letting the model prune emptied ancestors and
 * lower its hit count. It then shows the new total in the status label, for example "Displaying 12
 * results".
 */
package com.solsavo.gui.find;

import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;

final class HitsUpdateTask implements Runnable
{
    private AdvancedFindDialog dialog;
    private ModelNode2 child;
    private ModelNode2 parent;

    HitsUpdateTask(AdvancedFindDialog dialog, ModelNode2 parent, ModelNode2 child)
    {
        this.dialog = dialog;
        this.parent = parent;
        this.child = child;
    }

    @Override
    public final void run()
    {
        this.dialog.hitsTreeModel.removeNode(this.parent, this.child);

        long count = this.dialog.hitsTreeModel.getHitCount();
        this.dialog.statusLabel.setText("Displaying " + ConfiguredFormatter.current().formatGrouped(count) + " results");
    }
}
