/*
 * Filters a session's transactions against glob patterns, status strings and an optional size
 * limit, with rules added through the add methods before filter is called. filter gathers every
 * transaction with TransactionCollector and tests each one with matches. It then detaches those
 * that fail and prunes the nodes left with no transaction beneath them. Finally it reports the
 * counts, bytes and removed list in a FilterResult.
 */
package com.solsavo.model;

import com.xk72.common.util.PatternCache;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TransactionFilter {

    private final List<Pattern> includedHosts = new ArrayList<>();
    private final List<Pattern> excludedHosts = new ArrayList<>();
    private final List<Pattern> includedPaths = new ArrayList<>();
    private final List<Pattern> excludedPaths = new ArrayList<>();
    private final List<String> includedStatuses = new ArrayList<>();
    private final List<String> excludedStatuses = new ArrayList<>();
    /**
     * Null means there is no size limit.
     */
    private Long limit;

    public final void addIncludedHost(String pattern) {
        // Globs become case-insensitive regexes that must match the whole value.
        includedHosts.add(compilePattern(pattern));
    }

    public final void addExcludedHost(String pattern) {
        excludedHosts.add(compilePattern(pattern));
    }

    public final void addIncludedPath(String pattern) {
        includedPaths.add(compilePattern(pattern));
    }

    public final void addExcludedPath(String pattern) {
        excludedPaths.add(compilePattern(pattern));
    }

    public final void addIncludedStatus(String status) {
        // Statuses are upper-cased here and again when tested, so matching ignores case.
        includedStatuses.add(status.toUpperCase());
    }

    public final void addExcludedStatus(String status) {
        excludedStatuses.add(status.toUpperCase());
    }

    public final void setLimit(long limit) {
        this.limit = limit;
    }

    public final boolean hasRules() {
        // True as soon as any list is non-empty or a limit has been set.
        return !(includedHosts.isEmpty() && excludedHosts.isEmpty()
                && includedPaths.isEmpty() && excludedPaths.isEmpty()
                && includedStatuses.isEmpty() && excludedStatuses.isEmpty()
                && limit == null);
    }

    /**
     * Applies the rules to the session, removing the transactions that don't match them
     * and every node left without a transaction below it.
     * Returns a FilterResult summarising the removed transactions.
     */
    public final FilterResult filter(Session2 session) {
        // Collect all transactions
        var collector = new TransactionCollector();
        session.accept(collector);
        List<RecordedTransaction> all = collector.getItems();

        // Phase 1: determine which transactions don't match the filter
        int marked = 0;
        long markedResponseBytes = 0;
        List<RecordedTransaction> removed = new ArrayList<>();
        for (RecordedTransaction tx : all) {
            if (!matches(tx)) {
                marked++;
                // Negative response sizes count as zero in the byte total.
                markedResponseBytes += Math.max(0, tx.getTotalResponseBytes());
                removed.add(tx);
            }
        }

        // Phase 2: remove the non-matching transactions, then the nodes left empty
        for (RecordedTransaction tx : removed) {
            tx.detach();
        }
        prune(session);


        int remaining = all.size() - marked;
        return new FilterResult(marked, remaining, markedResponseBytes, removed);
    }

    /**
     * Returns whether the subtree holds a transaction, and detaches each child whose subtree holds
     * none; the node passed in is never detached itself. For example, a host whose only path lost
     * its last transaction loses that path, returns false, and is detached by its parent.
     */
    private static boolean prune(ModelNode2 node) {
        // A transaction always counts as containing a transaction
        if (node instanceof RecordedTransaction) {
            return true;
        }
        boolean isTransaction = false;
        // Use a copy of the list, because we are about to modify it during the loop
        for (ModelNode2 child : new ArrayList<>(node.getChildren())) {
            boolean subtree = prune(child) || child instanceof RecordedTransaction;
            if (subtree) {
                isTransaction = true;
            } else {
                child.detach();
            }
        }
        return isTransaction;
    }

    private boolean matches(RecordedTransaction tx) {
        // Transactions larger than the limit don't match
        if (limit != null && tx.getResponseSize() > limit) return false;

        // Check content type
        var contentType = ContentTypeUtils.getMediaType(tx.getResponseHeader());
        // Each pair of lists is checked exclusion first. An exclusion applies only to a non-null
        // value, while a non-empty inclusion list rejects a null value or one that matches none of
        // its patterns.
        if (!excludedHosts.isEmpty() && contentType != null) {
            if (matchesAny(excludedHosts, contentType)) return false;
        }

        if (!includedHosts.isEmpty() && (contentType == null || !matchesAny(includedHosts, contentType))) {
            return false;
        }

        // Check Path
        var path = tx.getHost();
        if (!excludedPaths.isEmpty() && path != null && matchesAny(excludedPaths, path)) return false;
        if (!includedPaths.isEmpty() && (path == null || !matchesAny(includedPaths, path))) return false;

        // Check Status
        var status = tx.getMethod();
        var statusUpper = (status != null) ? status.toUpperCase() : null;
        if (!excludedStatuses.isEmpty() && statusUpper != null && excludedStatuses.contains(statusUpper)) return false;
        // With no included statuses, anything that got this far passes.
        return includedStatuses.isEmpty() || (statusUpper != null && includedStatuses.contains(statusUpper));
    }

    private static Pattern compilePattern(String glob) {
        return Pattern.compile(PatternCache.globToRegex(glob),
                Pattern.CASE_INSENSITIVE);
    }

    private static boolean matchesAny(List<Pattern> patterns, String value) {
        for (var p : patterns) {
            // matches requires the whole value to fit the pattern, not just a part of it.
            if (p.matcher(value).matches()) return true;
        }
        return false;
    }

}
