/*
 * Viewer content that also takes the search requests sent from the find bar.
 */
package com.solsavo.gui.transaction.viewers.lib;

public interface SearchableViewerContent extends ViewerContent {
   void onSearch(TransactionSearchEvent event);
}
