/*
 * Visits model nodes and tallies validated transactions into counters read through generated
 * getters. The totals build up across calls to addTransactions, since nothing resets them.
 */
package com.solsavo.validator;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecursiveModelVisitor;

import lombok.Getter;

/**
 * Utility for computing statistics of a set of validated transactions.
 *
 */
public final class ValidationStatistics extends RecursiveModelVisitor {

    @Getter private int transactionCount;
    @Getter private int completedCount;
    @Getter private int warningCount;
    @Getter private int errorCount;
    @Getter private int validCount;
    @Getter private int errorTotal;
    @Getter private int warningTotal;

    public final void addTransactions(ModelNode2[] nodes) {
        visitAll(nodes);
    }

    @Override
    public final void visit(ValidatedTransaction validatedTransaction) {
        transactionCount++;
        // Only completed transactions are classified; each falls into exactly one of validCount
        // (cancelled), warningCount (in progress) or errorCount (neither), so the three add up to
        // completedCount.
        if (validatedTransaction.isCompleted()) {
            completedCount++;
            if (validatedTransaction.isCancelled()) {
                validCount++;
            } else {
                if (validatedTransaction.isInProgress()) {
                    warningCount++;
                } else {
                    errorCount++;
                }
            }
        }
        // Both totals include every visited transaction's status code and warning count, whether
        // or not it completed.
        errorTotal += validatedTransaction.getStatusCode();
        warningTotal += validatedTransaction.getWarningCount();
    }

}
