package com.solsavo.gui.find;

import com.solsavo.model.RecursiveModelVisitor;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.ModelNode2;
import com.solsavo.validator.ValidatedTransaction;
import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FindListener is a model visitor that dispatches a search of every visited
 * transaction
 */
final class FindListener extends RecursiveModelVisitor {

	private final Matcher hostMatcher;
	final Pattern pattern;
	final int flags;
	final SearchCallback callback;

	FindListener(String hostSpec, Pattern pattern, int flags, SearchCallback callback) {
		// A null hostSpec disables location filtering. Otherwise the spec is parsed as a URL and
		// turned into a location pattern, and its matcher is reused for every transaction.
		this.hostMatcher = hostSpec == null ? null : HostMatcher.forLocation(Location.parseURL(hostSpec)).matcher("");
		// Each SearchRunnable makes its own Matcher from this pattern, so tasks never share
		// matcher state.
		this.pattern = pattern;
		this.flags = flags;
		this.callback = callback;
	}

	/**
	 * Dispatches a SearchRunnable on the shared executor to search the sections of
	 * the transaction, unless the search was stopped or the transaction is outside
	 * the location filter
	 * 
	 * @param x
	 *            TransactionRecord reference passed through to search Runnable
	 * @param parentNode
	 *            node that the resulting hits are attached to
	 */
	private void dispatchMatch(TransactionRecord x, ModelNode2 parentNode) {
		/*
		 * Prevent further Runnables from being dispatched once the search is stopped
		 */
		if (this.callback.isCancelled()) {
			return;
		}
		/*
		 * When a location filter is set, skip transactions whose canonical location
		 * doesn't match it
		 */
		if (this.hostMatcher != null) {
			String host = x.getLocation().toCanoncialString();
			// matches() needs the whole canonical location to match, not just a substring.
			if (!this.hostMatcher.reset(host).matches()) {
				return;
			}
		}
		/*
		 * Tell the callback another search task is being dispatched
		 */
		this.callback.onTaskQueued();
		// Results come back through the callback from the executor task, not from this visitor.
		SearchRunner.searchPool.execute(new SearchRunnable(this, x, parentNode));
	}

	@Override
	public final void visit(TransactionRecord x) {
		// the transaction is also the parent node of its hits
		this.dispatchMatch(x, x);
	}

	@Override
	public final void visit(TransactionPair pair) {
		/*
		 * Search the pair's transaction and attach the hits to the pair
		 */
		this.dispatchMatch(pair.getHost(), pair);
	}

	@Override
	public final void visit(ValidatedTransaction validationTarget) {
		/*
		 * Search the target's transaction and attach the hits to the target
		 */
		this.dispatchMatch(validationTarget.getTransaction(), validationTarget);
	}

}
