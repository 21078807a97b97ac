/*
 * Tracks one search at a time by counting started and completed phases and results, and decides
 * when the search is finished. It posts hit batches and a final status to the Swing event thread.
 * The expected order is start, then startPhase for each phase, then markPhasesComplete once no
 * more phases will start; addResults calls may arrive at any point. Every public method is
 * synchronized on the instance, so worker threads reporting results and the caller starting a
 * search use one lock.
 */
package com.solsavo.gui.find;

import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

final class FindSearchState implements FindProgressListener {

    private FindOptions options;
    private int startedPhases;
    private int completedPhases;
    private int resultCount;
    private boolean finished;
    private boolean phasesComplete;
    final AdvancedFindDialog dialog;

    FindSearchState(AdvancedFindDialog advancedFindDialog) {
        this.dialog = Objects.requireNonNull(advancedFindDialog);
        this.startedPhases = 0;
        this.completedPhases = 0;
        this.resultCount = 0;
        // Begins as finished so the first start call is accepted; start throws while a search is
        // still running.
        this.finished = true;
    }

    @Override
    public final synchronized void start(FindOptions findOptions) {
        if (!finished) {
            throw new IllegalStateException("Already searching.");
        }
        options = findOptions;
        startedPhases = 0;
        completedPhases = 0;
        resultCount = 0;
        finished = false;
        phasesComplete = false;
    }

    @Override
    public final synchronized void finish() {
        finished = true;
        phasesComplete = true;
        postStatus();
    }

    @Override
    public final synchronized boolean isFinished() {
        return finished;
    }

    @Override
    public final synchronized void markPhasesComplete() {
        if (phasesComplete) {
            throw new IllegalStateException("Search phases already complete");
        }
        phasesComplete = true;
        // If every started phase has already reported results, no later addResults will end the
        // search, so it ends here.
        if (completedPhases == startedPhases) {
            finished = true;
            postStatus();
        }
    }

    @Override
    public final synchronized void startPhase() {
        if (phasesComplete) {
            throw new IllegalStateException("Search phases already complete");
        }
        startedPhases++;
    }

    @Override
    public final synchronized void addResults(List<ModelNodeHit> hits) {
        // Batches that arrive after the search ended, whether by finish or by the result cap, are
        // dropped and not counted.
        if (finished) {
            return;
        }
        // The cap is checked before adding, so the total can overshoot: at 99,990 results a batch
        // of 50 is accepted, making 100,040, and the next batch stops the search.
        if (resultCount < 100000) {
            resultCount += hits.size();
            SwingUtilities.invokeLater(new TreeAddHitsTask(this, hits));
            // Each addResults call counts as one completed phase, pairing with one startPhase.
            completedPhases++;
            if (phasesComplete && completedPhases == startedPhases) {
                finished = true;
            }
        } else {
            // too many results; stop searching
            finished = true;
        }
        if (finished) {
            postStatus();
        }
    }

    private void postStatus() {
        // Copied into locals while the caller holds the lock, so the posted task gets this
        // moment's options and count.
        final FindOptions options = this.options;
        final int resultCount = this.resultCount;
        SwingUtilities.invokeLater(new FindStatusTask(this, options, resultCount));
    }
}
