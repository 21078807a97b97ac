/*
 * Runs one search: it reports the start to a progress listener, compiles the options into a regex,
 * and walks the model tree from the root with a SearchEventListener, which hands matching
 * transactions to the shared executor. The executor and the semaphore are static, so every job
 * shares them. When the root is missing or the search text is null or empty, the job reports the
 * start and the finish at once. If the walk throws, finish is reported before the exception is
 * rethrown; otherwise markPhasesComplete is called once the walk ends.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.xk72.common.util.RegexUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class FindJob {

    /**
     * Keeps 8 core threads, grows to 16 only once the queue of 8 is full, and when both are full
     * CallerRunsPolicy runs the task on the submitting thread, which is the one walking the tree.
     */
    static final ExecutorService executor = new ThreadPoolExecutor(
            8, 16,
            60, TimeUnit.SECONDS,
            new LinkedBlockingQueue(8),
            new FindSearchThreadFactory(),
            new ThreadPoolExecutor.CallerRunsPolicy()
    );

    /**
     * Fair semaphore with two permits, shared by all jobs because it is static.
     */
    static final Semaphore searchPermits = new Semaphore(2, true);

    private final FindProgressListener progress;

    private final FindOptions options;
    private final ModelNode2 root;

    public FindJob(FindProgressListener progress, FindOptions options, ModelNode2 root) {
        this.progress = progress;
        this.options = options;
        this.root = root;
    }

    public final void execute() {
        progress.start(options);
        var searchTerm = options.getText();
        if (root == null || searchTerm == null || searchTerm.isEmpty()) {
            progress.finish();
            return;
        }

        try {
            var pattern = buildPattern(searchTerm, options.isRegex(), options.isCaseSensitive(),
                    options.isWholeWord());

            // Only PATH scope restricts the walk by URL; every other scope passes null, which
            // turns off the path check in the listener.
            var targetPath = options.getScope() == FindOptions.Scope.PATH ? options.getPath() : null;
            var listener = new SearchEventListener(targetPath, pattern, options.getWhere(), progress);
            root.accept(listener);

            progress.markPhasesComplete();
        } catch (RuntimeException e) {
            progress.finish();
            throw e;
        }
    }

    /**
     * Example: term "ab" with wholeWord, not regex and case-insensitive becomes \b, then
     * globToRegex("ab"), then \b, compiled with MULTILINE, CASE_INSENSITIVE and UNICODE_CASE. A
     * malformed regex term makes Pattern.compile throw PatternSyntaxException.
     */
    public static Pattern buildPattern(String searchTerm, boolean isRegex, boolean caseSensitive,
            boolean wholeWord) {
        var searchTermLength = searchTerm.length();
        var sb = new StringBuilder(searchTermLength + 8);

        if (wholeWord) {
            sb.append('\\').append('b');
        }

        if (isRegex) {
            sb.append(searchTerm);
        } else {
            sb.append(RegexUtils.globToRegex(searchTerm));
        }

        if (wholeWord) {
            sb.append('\\').append('b');
        }

        int flags = Pattern.MULTILINE;
        if (!caseSensitive) {
            flags |= Pattern.CASE_INSENSITIVE
                    | Pattern.UNICODE_CASE;
        }

        return Pattern.compile(sb.toString(), flags);
    }

}
