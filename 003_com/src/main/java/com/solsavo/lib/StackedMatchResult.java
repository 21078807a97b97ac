package com.solsavo.lib;

import java.util.Stack;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * A {@link MatchResult} over all matches of a {@link Matcher} that end within
 * its region.
 * <p>
 * The first call to {@link #advance()} collects every such match; later calls
 * step through them from the last match to the first. The
 * <code>MatchResult</code> methods report the current match.
 * <p/>
 * Usage:
 * <pre>
 * 	while (found.advance())
 * 		...
 * 	</pre>
 */
public final class StackedMatchResult implements MatchResult {

	private final Matcher matcher;
	private final Stack<MatchResult> matches = new Stack<MatchResult>();

	public StackedMatchResult(Matcher matcher) {
		this.matcher = matcher;
	}

	public final boolean advance() {
		int end = matcher.regionEnd();
		// Later calls pop the current match. Popping the last one returns false, and a further
		// call runs find again on the same matcher.
		if (matches.size() > 0) {
			matches.pop();
			if (matches.size() > 0)
				return true;
			else
				return false;
		} else {
			boolean foundOne = false;
			while (matcher.find() && matcher.end() <= end) {
				foundOne = true;
				matches.push(matcher.toMatchResult());
			}
			return foundOne;
		}
	}

	@Override
	public final String group(int group) {
		// Before a successful advance, or after advance returns false, the stack is empty and
		// every accessor throws EmptyStackException.
		return matches.peek().group(group);
	}

	@Override
	public final String group() {
		return matches.peek().group();
	}

	@Override
	public final int start() {
		return matches.peek().start();
	}

	@Override
	public final int end() {
		return matches.peek().end();
	}

	@Override
	public final int start(int group) {
		return matches.peek().start(group);
	}

	@Override
	public final int end(int group) {
		return matches.peek().end(group);
	}

	@Override
	public final int groupCount() {
		return matches.peek().groupCount();
	}

}
