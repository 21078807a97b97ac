/*
 * When run, adds one batch of hits to the dialog's results tree through addHits, reaching the
 * dialog through the progress object.
 */
package com.solsavo.gui.find;

import java.util.List;

final class HitsTreeUpdateTask implements Runnable
{
    private SearchProgress owner;
    private List hits;

    HitsTreeUpdateTask(SearchProgress owner, List hits)
    {
        this.owner = owner;
        this.hits = hits;
    }

    @Override
    public final void run()
    {
        this.owner.dialog.hitsTreeModel.addHits(this.hits);
    }
}
