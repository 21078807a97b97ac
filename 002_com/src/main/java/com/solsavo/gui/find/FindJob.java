/*
 * Runs a find over one model node. It tells the callback a search began, builds a regex from the
 * find options, and attaches a FindListener to the target node that reports hits to the callback.
 * A null target or a null or empty search text stops the search at once.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.app.common.util.RegexUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class FindJob {
    private final FindOptions options;
    private final SearchCallback        listener;
    /**
     * Pool of 8 core and at most 16 threads with a queue bounded at 8 tasks, and TabDropListener
     * as the thread factory. Idle threads above the core 8 end after 60 seconds. When all threads
     * are busy and the queue is full, CallerRunsPolicy runs the task on the thread that submitted
     * it.
     */
    static final ExecutorService          executor        = new ThreadPoolExecutor(
                                                                  8,
                                                                  16, 60, TimeUnit.SECONDS,
                                                                  new LinkedBlockingQueue<>(8),
                                                                  new TabDropListener(),
                                                                  new ThreadPoolExecutor.CallerRunsPolicy());
    /**
     * Fair semaphore with two permits: at most two holders at once, and waiting threads receive
     * permits in arrival order.
     */
    static final Semaphore                semaphore       = new Semaphore(2, true);
    private final ModelNode2            target;

    public FindJob(final SearchCallback listener, final FindOptions options, final ModelNode2 target) {
        this.listener = listener;
        this.options = options;
        this.target = target;
    }

    public final void execute() {
        this.listener.startSearch(this.options);
        final String searchText = this.options.getSearchText();
        if (this.target == null || searchText == null || searchText.isEmpty()) {
            this.listener.stopSearch();
        } else {
            try {
                Pattern pattern;
                pattern = buildPattern(searchText, this.options.getUseRegex(), this.options.getMatchCase(), this.options.getWholeWord());
                // The path filter is passed only for the PATH scope; every other scope gives the
                // listener null.
                final FindListener l = new FindListener(this.options.getScope() == FindOptions.Scope.PATH ? this.options.getPathFilter() : null, pattern, this.options.getWhereMask(), this.listener);
                this.target.addNodeListener(l);
                // The listener is attached before this call. With FindController as the callback,
                // this marks the phases complete and ends the search if every expected batch has
                // already arrived.
                this.listener.clearResults();
            } catch (final RuntimeException ex) {
                this.listener.stopSearch();
                throw ex;
            }
        }
    }

    /**
     * Plain text goes through globToRegex. Whole word wraps the result in a non-capturing group
     * between \b, so regex "foo" becomes \b(?:foo)\b. A null needle throws at length().
     */
    public static Pattern buildPattern(
            String needle,
            final boolean isRegex,
            final boolean matchCase,
            final boolean wholeWord) {
        final int needleLength = needle.length();
        // The 8 extra characters fit the whole-word wrapper: 5 before the needle and 3 after.
        final StringBuilder regex = new StringBuilder(needleLength + 8);
        if (wholeWord) {
            regex.append('\\').append('b').append("(?:");
        }
        if (isRegex) {
            regex.append(needle);
        } else {
            regex.append(RegexUtils.globToRegex(needle));
        }
        if (wholeWord) {
            regex.append(')').append('\\').append('b');
        }
        needle = regex.toString();
        // MULTILINE lets ^ and $ match at line breaks. Without match case, UNICODE_CASE also makes
        // non-ASCII letters match case-insensitively.
        int regexFlags = Pattern.MULTILINE;
        if (!matchCase) {
            regexFlags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        final Pattern pattern = Pattern.compile(needle, regexFlags);
        return pattern;
    }
}
