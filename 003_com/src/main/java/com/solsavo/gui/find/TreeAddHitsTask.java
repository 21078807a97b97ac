/*
 * Passes a list of hits to the hits tree model of the owner's dialog. The owner must be non-null,
 * and the list is handed over as given.
 */
package com.solsavo.gui.find;

import java.util.List;
import java.util.Objects;

final class TreeAddHitsTask implements Runnable {

    private List hits;
    private FindSearchState owner;

    TreeAddHitsTask(FindSearchState owner, List hits) {
        this.hits = hits;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void run() {
        this.owner.dialog.hitsTreeModel.addHits(this.hits);
    }

}
