/*
 * Tracks one search at a time across worker threads, with every method synchronized on the
 * instance. A search begins with onSearchStarted; each queued task is counted by onTaskQueued, and
 * each task answers with one onHitsAdded batch. onSearchFinished marks that no more tasks will be
 * queued. The search ends when queueing is finished and batches equal tasks, on abort, or once
 * 100,000 hits are passed; notifyProgress then posts SearchCompleteTask on the Swing event thread.
 */
package com.solsavo.gui.find;

import java.util.List;

import javax.swing.SwingUtilities;

final class SearchProgress implements SearchCallback {
    final AdvancedFindDialog dialog;
    private FindOptions findOptions;
    private int phasesStarted;
    private int batchesReceived;
    private int hitCount;
    private boolean complete = true; // no search running
    private boolean phasesComplete; // onSearchFinished received

    SearchProgress(AdvancedFindDialog dialog) {
        this.dialog = dialog;
        this.phasesStarted = 0;
        this.batchesReceived = 0;
        this.hitCount = 0;
    }

    @Override
    public final synchronized void onSearchStarted(FindOptions options) {
        if (!this.complete) {
            throw new IllegalStateException("Already searching.");
        } else {
            this.findOptions = options;
            this.phasesStarted = 0;
            this.batchesReceived = 0;
            this.hitCount = 0;
            this.complete = false;
            this.phasesComplete = false;
        }
    }

    @Override
    public final synchronized void onSearchAborted() {
        this.complete = true;
        this.phasesComplete = true;
        this.notifyProgress();
    }

    /**
     * Workers poll this, so a finished or aborted search tells the remaining tasks to stop early.
     */
    @Override
    public final synchronized boolean isCancelled() {
        return this.complete;
    }

    @Override
    public final synchronized void onSearchFinished() {
        if (this.phasesComplete) {
            throw new IllegalStateException("Search phases already complete"); // onSearchFinished already received
        } else {
            this.phasesComplete = true;
            // All tasks may already have reported before this call; in that case completion
            // happens here rather than in onHitsAdded.
            if (this.batchesReceived == this.phasesStarted) {
                this.complete = true;
                this.notifyProgress();
            }

        }
    }

    @Override
    public final synchronized void onTaskQueued() {
        if (this.phasesComplete) {
            throw new IllegalStateException("Search phases already complete");
        } else {
            ++this.phasesStarted;
        }
    }

    @Override
    public final synchronized void onHitsAdded(List<SearchHit> hits) {
        if (!this.complete) {
            // The cap is checked before adding, so the total can pass it: at 99,990 hits a batch
            // of 50 is still shown, giving 100,040, and the next batch is dropped and ends the
            // search.
            if (this.hitCount < 100000) { // stop once 100,000 hits have been reported
                this.hitCount += hits.size();
                SwingUtilities.invokeLater(new HitsTreeUpdateTask(this, hits));
                ++this.batchesReceived;
                if (this.phasesComplete && this.batchesReceived == this.phasesStarted) {
                    this.complete = true;
                }
            } else {
                this.complete = true;
            }

            if (this.complete) {
                this.notifyProgress();
            }

        }
    }

    private void notifyProgress() { // search completed or aborted
        final FindOptions options = this.findOptions;
        final int hitCount = this.hitCount;
        SwingUtilities.invokeLater(new SearchCompleteTask(this, options, hitCount));
    }
}
