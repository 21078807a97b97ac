/*
 * Walks the session model and queues one SearchTask on the shared search pool for each connection,
 * transaction pair or validation group it visits. An optional path filter skips exchanges whose
 * canonical location does not match; it is compiled into a matcher once, in the constructor.
 * onTaskQueued is called before each submission. Once the callback reports cancellation, no
 * further tasks are queued.
 */
package com.solsavo.gui.find;

import com.solsavo.model.AbstractModelVisitor;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionPair;
import com.solsavo.validator.ValidationTransaction;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPatterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FindListener extends AbstractModelVisitor
{
    final Pattern pattern;
    final int partMask;
    final SearchCallback callback;
    private final Matcher pathMatcher;

    FindListener(String pathFilter, Pattern pattern, int partMask, SearchCallback callback)
    {
        // A null filter turns path filtering off. The single matcher is reused through reset, so
        // one listener must not be visited from two threads at once.
        this.pathMatcher = pathFilter == null ? null : LocationPatterns.toPattern(Location.parseURL(pathFilter)).matcher("");
        this.pattern = pattern;
        this.partMask = partMask;
        this.callback = callback;
    }

    private void filterAndQueue(RecordedExchange exchange, ModelNode2 node)
    {
        if (callback.isCancelled()) {
            return;
        }

        // Should we search this request?
        if (pathMatcher != null) {
            String path = exchange.getLocation().toCanoncialString();

            if (!pathMatcher.reset(path).matches()) {
                return;
            }
        }

        callback.onTaskQueued();
        SearchRunner.searchPool.execute(new SearchTask(this, exchange, node));
    }

    @Override
    public final void visitConnection(RecordedExchange exchange)
    {
        this.filterAndQueue(exchange, exchange);
    }

    @Override
    public final void visitSession(TransactionPair pair)
    {
        this.filterAndQueue(pair.getTransaction(), pair);
    }

    @Override
    public final void visitValidationGroup(ValidationTransaction vtp)
    {
        this.filterAndQueue(vtp.getTransaction(), vtp);
    }
}
