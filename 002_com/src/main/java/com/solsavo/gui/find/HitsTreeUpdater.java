/*
 * Runnable that hands a list of hits to the results tree model of the controller's dialog when
 * run.
 */
package com.solsavo.gui.find;

import java.util.List;
import java.util.Objects;

final class HitsTreeUpdater implements Runnable {

	private List hits;
	private FindController panel;

	HitsTreeUpdater(FindController panel, List hits) {
		this.hits = hits;
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public final void run() {
		this.panel.dialog.hitsTreeModel.setHits(this.hits);
	}

}
