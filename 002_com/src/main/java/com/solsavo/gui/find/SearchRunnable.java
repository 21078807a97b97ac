package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

final class SearchRunnable implements Runnable {

	private final Matcher matcher;
	/**
	 * Stays null until the first hit, so transactions without hits allocate no list.
	 */
	private List<SearchHit> matches;
	private TransactionRecord transaction;
	private ModelNode2 parentNode;
	private FindListener owner;

	SearchRunnable(FindListener owner, TransactionRecord x, ModelNode2 parent) {
		this.transaction = x;
		this.parentNode = parent;
		this.owner = Objects.requireNonNull(owner);
		// A private matcher per task, because Matcher instances keep state while searching.
		this.matcher = this.owner.pattern.matcher("");
		this.matches = null;
	}

	@Override
	public final void run() {
		try {
			// Stop early if the search was stopped
			if (this.owner.callback.isCancelled()) {
				return;
			}
			// CONNECT transactions have their bodies skipped; URL and headers are still searched.
			final boolean connect = "CONNECT".equals(this.transaction.getMethod());

			/*
			 * Large transactions must hold a permit of the shared semaphore while they are
			 * searched
			 */
			boolean useSemaphore = this.transaction.getErrorCount() > 1000000L;
			if (useSemaphore) {
				try {
					SearchRunner.searchSlots.acquire();
				} catch (InterruptedException e) {
					// Returns before taking a permit, so nothing is released. The outer finally
					// still reports an empty result.
					return;
				}
			}
			try {
				/*
				 * Check again, the search may have been stopped while waiting for the semaphore
				 */
				if (this.owner.callback.isCancelled()) {
					return;
				}
				// Sections are searched in this order: URL, request header, request body, response
				// header, response body. Hits are appended in that order.
				if ((this.owner.flags & 16) != 0) {
					this.searchSection(this.parentNode, 16, this.transaction.getUrlString());
				}
				if (this.transaction.getRequestHeader() != null && (this.owner.flags & 1) != 0) {
					this.searchSection(this.parentNode, 1, this.transaction.getRequestHeader().toString());
				}
				if (this.transaction.hasRequestBody() && (this.owner.flags & 2) != 0 && !connect) {
					final String requestMimeType = ContentTypes.resolveMimeType(this.transaction.getRequestHeader(), true,
							this.transaction.getPath());
					if (isSearchable(requestMimeType)) {
						try {
							// A body that fails to decode is skipped silently, and the remaining
							// sections are still searched.
							this.searchSection(parentNode, 2,
									ContentTypes.resolveCharset(transaction.getRequestHeader(), transaction.getDecodedRequestBody()));
						} catch (ContentEncodingException | UnsupportedContentEncodingException e) {

						}
					}

				}
				if (this.transaction.getResponseHeader() != null && (this.owner.flags & 4) != 0) {
					this.searchSection(this.parentNode, 4, this.transaction.getResponseHeader().toString());
				}
				if (this.transaction.hasResponseBody() && (this.owner.flags & 8) != 0 && !connect) {
					final String responseMimeType = ContentTypes.resolveMimeType(this.transaction.getResponseHeader(), false,
							this.transaction.getPath());
					if (isSearchable(responseMimeType)) {
						try {
							this.searchSection(this.parentNode, 8,
									ContentTypes.resolveCharset(transaction.getResponseHeader(), transaction.getDecodedResponseBody()));
						} catch (ContentEncodingException
								| UnsupportedContentEncodingException contentEncodingNotSupported) {

						}
					}
				}
			} finally {
				// Releases only when this task acquired a permit, keeping the semaphore count
				// balanced.
				if (useSemaphore) {
					SearchRunner.searchSlots.release();
				}
			}
		} finally {
			/*
			 * Always report to the callback, with an empty list when nothing matched
			 */
			if (matches == null) {
				owner.callback.onHitsAdded(Collections.emptyList());
			} else {
				owner.callback.onHitsAdded(matches);
			}
		}
	}

	private static boolean isSearchable(String mimeType) {
		/*
		 * An unknown mime type is searched
		 */
		if (mimeType == null) {
			return true;
		}
		/*
		 * Only bodies of known binary types that aren't text types are skipped
		 */
		if (ContentTypes.isText(mimeType)) {
			return true;
		} else if (ContentTypes.isBinary(mimeType)) {
			return false;
		}
		return true;
	}

	private void searchSection(ModelNode2 node, int flags, String sectionText) {
		this.matcher.reset(sectionText);
		while(this.matcher.find()) {
			// end is exclusive, as with Matcher.end().
			int start = this.matcher.start();
			int end = this.matcher.end();
			/*
			 * Check if the match has a positive size, at least 1 character and isn't a
			 * zero-width assertion (an expression that matches the empty string); if the
			 * hit is a zero-width expression, it will be consumed but not added to the hit
			 * list
			 */
			if (end > start) {
				if (this.matches == null) {
					this.matches = new ArrayList<>();
				}
				this.matches.add(new SearchHit(node, flags, start, end, sectionText));
			}
		}
	}

}
