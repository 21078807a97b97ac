/*
 * Callbacks a search uses to report its start, its phases, batches of hits and its end.
 */
package com.solsavo.gui.find;

import java.util.List;

public interface FindProgressListener {
    void start(FindOptions findOptions);

    void finish();

    boolean isFinished();

    void startPhase();

    void addResults(List<ModelNodeHit> results);

    void markPhasesComplete();
}
