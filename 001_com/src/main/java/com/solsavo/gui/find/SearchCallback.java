/*
 * Lifecycle hooks a search reports to: start, abort, cancellation checks, queued tasks, hit
 * batches and finish.
 */
package com.solsavo.gui.find;

import java.util.List;

public interface SearchCallback
{
    void onSearchStarted(FindOptions options);

    void onSearchAborted();

    boolean isCancelled();

    void onTaskQueued();

    void onHitsAdded(List<SearchHit> hits);

    void onSearchFinished();
}
