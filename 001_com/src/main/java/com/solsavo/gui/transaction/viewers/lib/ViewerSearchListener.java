package com.solsavo.gui.transaction.viewers.lib;

/**
 * Passes the find panel's searches to the viewer content shown, when it can search, and gives the
 * focus back to the content when the panel is hidden.
 */
final class ViewerSearchListener implements TransactionSearchListener {
	private final AbstractScrollPaneTransactionViewer<?> owner;

	ViewerSearchListener(AbstractScrollPaneTransactionViewer<?> owner) {
		this.owner = owner;
	}

	@Override
	public void onSearch(TransactionSearchEvent e) {
		if (owner.viewer instanceof SearchableViewerContent searchable) {
			searchable.onSearch(e);
		}
	}

	@Override
	public void onSearchHidden() {
		owner.hideFindPanel();
	}
}
