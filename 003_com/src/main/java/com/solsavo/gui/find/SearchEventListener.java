/*
 * Visits the model and handles each transaction, whether plain, paired or validated, the same way.
 * It queues a FindTask on the shared executor unless the search is already finished or the
 * transaction's URL falls outside the target path. Every queued task is preceded by one
 * progress.startPhase call.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.RecursiveModelVisitor;
import com.solsavo.model.TransactionPair;
import com.solsavo.validator.ValidatedTransaction;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SearchEventListener extends RecursiveModelVisitor {

    /**
     * One matcher reused through reset for each URL; it is null when no path restricts the search.
     */
    private final Matcher matcher;
    final Pattern pattern;
    final int mode;
    final FindProgressListener progress;

    SearchEventListener(String targetPath, Pattern pattern, int mode, FindProgressListener progress) {
        this.matcher = targetPath == null ? null : HostMatcher.forLocation(Location.parseURL(targetPath)).matcher("");
        this.pattern = pattern;
        this.mode = mode;
        this.progress = progress;
    }

    private void submitIfMatch(TransactionRecord tx, ModelNode2 node) {
        if (progress.isFinished()) {
            return;
        }
        if (matcher != null) {
            var cs = tx.toLocation().toCanoncialString();
            var m2 = matcher.reset(cs);
            if (!m2.matches()) {
                // outside the searched path
                return;
            }
        }

        // startPhase runs before execute, so the phase is counted even when CallerRunsPolicy runs
        // the task at once on this thread.
        progress.startPhase();
        FindJob.executor.execute(new FindTask(this, tx, node));
    }

    @Override
    public final void visit(TransactionRecord tx) {
        submitIfMatch(tx, tx);
    }

    @Override
    public final void visit(TransactionPair view) {
        var tx = view.getTransaction();
        submitIfMatch(tx, view);
    }

    @Override
    public final void visit(ValidatedTransaction validatedTransaction) {
        var tx = validatedTransaction.getTransaction();
        submitIfMatch(tx, validatedTransaction);
    }

}
