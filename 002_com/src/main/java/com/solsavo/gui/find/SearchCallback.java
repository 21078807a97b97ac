package com.solsavo.gui.find;

import java.util.List;

/**
 * Callback is used to communicate between the Find dialog and the running
 * search
 */
public interface SearchCallback {

	/**
	 * Signals the search callback that a search is starting with the given options
	 */
	void startSearch(FindOptions findOptions);

	/**
	 * Signals the search callback that a search needs to stop
	 */
	void stopSearch();

	/**
	 * Tells the searchers whether they must stop searching
	 * 
	 * @return true if the search has been stopped
	 */
	boolean isStopped();

	/**
	 * Signals the callback that another search task is about to be dispatched
	 */
	void onSearchComplete();

	/**
	 * Appends matched sections for the searched message in the form of a branch in
	 * the results tree
	 * 
	 * @param hits
	 *            list of matched sections in the message
	 */
	void addResults(List<SearchHit> hits);

	/**
	 * Removes all previous results
	 */
	void clearResults();

}
