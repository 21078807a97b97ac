/*
 * Tracks one search run for the find dialog and decides when it has ended by counting result
 * batches. startSearch resets the counters, onSearchComplete raises the number of expected
 * batches, and addResults counts the batches received. clearResults marks the phases done and ends
 * the search once both counts agree. Results and status reach the Swing event thread through
 * invokeLater. Every public method is synchronized on the controller.
 */
package com.solsavo.gui.find;

import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

final class FindController implements SearchCallback {

   final AdvancedFindDialog dialog;
   private FindOptions      options;
   /**
    * Compared with receivedBatches: the search ends only once the phases are complete and both
    * counts are equal.
    */
   private int expectedBatches;
   private int receivedBatches;
   private int resultCount;
   /**
    * Starts true so the first startSearch is allowed; calling startSearch again before the run
    * ends throws.
    */
   private boolean finished;
   private boolean phasesComplete;

   FindController(final AdvancedFindDialog dialog) {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
      this.expectedBatches = 0;
      this.receivedBatches = 0;
      this.resultCount = 0;
      this.finished = true;
   }

   @Override
   public final synchronized void startSearch(final FindOptions options) {
      if(!finished)
         throw new IllegalStateException("Already searching.");
      this.options = options;
      this.expectedBatches = 0;
      this.receivedBatches = 0;
      this.resultCount = 0;
      this.finished = false;
      this.phasesComplete = false;
   }

   @Override
   public final synchronized void stopSearch() {
      this.finished = true;
      this.phasesComplete = true;
      this.postStatus();
   }
   
   @Override
   public final synchronized boolean isStopped() {
      return this.finished;
   }

   @Override
   public final synchronized void clearResults() {
      // Throws if called twice in one run or after stopSearch, because both set phasesComplete.
      if(phasesComplete)
         throw new IllegalStateException("Search phases already complete");
      phasesComplete = true;
      // With 0 batches expected and 0 received, the search ends here; otherwise addResults ends it
      // when the last batch arrives.
      if(this.receivedBatches == this.expectedBatches) {
         this.finished = true;
         this.postStatus();
      }
   }

   @Override
   public final synchronized void onSearchComplete() {
      if(phasesComplete)
         throw new IllegalStateException("Search phases already complete");
      expectedBatches++;
   }

   @Override
   public final synchronized void addResults(final List<SearchHit> results) {
      if(finished) {
         return;
      } else if(resultCount < 100000) {
         resultCount += results.size();
         SwingUtilities.invokeLater(new HitsTreeUpdater(this, results));
         receivedBatches++;
         if(phasesComplete && receivedBatches == expectedBatches) {
            finished = true;
         }
      } else {
        finished = true;
      }
      if(finished) {
        this.postStatus();
      }
   }

   private void postStatus() {
      SwingUtilities.invokeLater(new StatusUpdateTask(this, this.options, this.resultCount));
   }
}
