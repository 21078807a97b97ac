package com.solsavo.gui.find;

import com.solsavo.lib.ConfiguredFormatter;

import java.awt.Cursor;

/**
 * Runs on the event thread when a search has finished or was aborted: gives the dialog its controls
 * back, reports the number of hits, records the search in the history and selects the first hit.
 */
final class SearchCompleteTask implements Runnable
{
    private SearchProgress owner;
    private FindOptions options;
    private int hitCount;

    SearchCompleteTask(SearchProgress owner, FindOptions options, int hitCount)
    {
        this.owner = owner;
        this.options = options;
        this.hitCount = hitCount;
    }

    @Override
    public final void run()
    {
        AdvancedFindDialog dialog = this.owner.dialog;
        dialog.setCursor(Cursor.getDefaultCursor());
        dialog.findButton.setEnabled(true);
        dialog.nextButton.setEnabled(this.hitCount > 0);
        dialog.previousButton.setEnabled(this.hitCount > 0);
        dialog.statusLabel.setText("Found " + ConfiguredFormatter.current().formatGrouped(this.hitCount)
            + (this.hitCount == 1 ? " result" : " results"));
        // An aborted search (no text, no selection) has no options worth keeping.
        if (this.options != null && this.options.getSearchText() != null && !this.options.getSearchText().isEmpty()) {
            dialog.addToHistory(this.options, this.hitCount);
        }
        if (this.hitCount > 0) {
            dialog.advanceToNextHit();
        }
    }
}
