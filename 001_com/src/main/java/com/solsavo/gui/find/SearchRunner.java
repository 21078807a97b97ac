package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.xk72.common.util.RegexUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class SearchRunner
{
    private final SearchCallback callback;
    private final FindOptions options;
    private final ModelNode2 target;

    public SearchRunner(SearchCallback callback, FindOptions options, ModelNode2 target)
    {
        this.callback = callback;
        this.options = options;
        this.target = target;
    }

    /**
     * onSearchStarted always comes first. The run then ends in exactly one of onSearchAborted or
     * onSearchFinished. A null target, or null or empty search text, aborts before any work is
     * queued.
     */
    public final void runSearch()
    {
        callback.onSearchStarted(options);

        String searchText = options.getSearchText();
        if (target == null || searchText == null || searchText.isEmpty()) {
            callback.onSearchAborted();
            return;
        }

        try {
            // Compile into a regex
            Pattern pattern = compilePattern(searchText, options.isUseRegex(), options.isMatchCase(), options.isWholeWord());

            // The path filter applies only to the PATH scope. For any other scope a null filter
            // turns path matching off in FindListener.
            FindListener l = new FindListener(
                options.getScope() == FindOptions.Scope.PATH ? options.getPathFilter() : null,
                pattern,
                options.getWhereMask(),
                callback);
            target.accept(l);
            callback.onSearchFinished();
        } catch (RuntimeException e) {
            callback.onSearchAborted();
            throw e;
        }
    }

    /**
     * Builds the pattern, wrapping it in \b...\b for whole words. Plain text goes through
     * globToRegex first. For example, regex "foo" with wholeWord gives "\b(?:foo)\b". MULTILINE is
     * always on, and case-insensitive mode adds UNICODE_CASE.
     */
    public static Pattern compilePattern(String searchText, boolean regex, boolean caseSensitive, boolean wholeWord)
    {
        int patternLength = searchText.length();
        StringBuffer patternBuffer = new StringBuffer(patternLength + 8);
        if (wholeWord) {
            patternBuffer.append('\\').append('b').append("(?:");
        }
        if (regex) {
            patternBuffer.append(searchText);
        } else {
            patternBuffer.append(RegexUtils.globToRegex(searchText));
        }
        if (wholeWord) {
            patternBuffer.append(')').append('\\').append('b');
        }

        return Pattern.compile(patternBuffer.toString(),
            caseSensitive ? Pattern.MULTILINE : Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    // The size of the thread pool we use to run searches in
    private static final int POOL_SIZE = 8;

    /**
     * Two permits with fair ordering. The pool below keeps 8 core threads and grows to 16 only
     * once its 8-slot queue is full. Past that, CallerRunsPolicy runs the task on the submitting
     * thread, which slows down queueing.
     */
    static final Semaphore searchSlots = new Semaphore(2, true);

    // The thread pool we use to run the individual search queries
    static final ExecutorService searchPool = new ThreadPoolExecutor(
        POOL_SIZE,
        POOL_SIZE * 2,
        60,
        TimeUnit.SECONDS,
        new LinkedBlockingQueue<>(POOL_SIZE),
        new SearchThreadFactory(),
        new ThreadPoolExecutor.CallerRunsPolicy());
}
