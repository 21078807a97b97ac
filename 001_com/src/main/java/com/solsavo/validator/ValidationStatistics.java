/*
 * Visitor that counts validation transactions and sums their error and warning counts; the totals
 * are read through Lombok getters after processAll.
 */
package com.solsavo.validator;

import com.solsavo.model.AbstractModelVisitor;
import com.solsavo.model.ModelNode2;

import lombok.Getter;

@Getter
public final class ValidationStatistics extends AbstractModelVisitor {

    private int total;
    private int changedCount;
    private int validCount;
    private int invalidCount;
    private int checkedCount;
    private int errorTotal;
    private int warningTotal;

    public final void processAll(ModelNode2[] modelNodes) {
        acceptAll(modelNodes);
    }

    @Override
    public final void visitValidationGroup(ValidationTransaction group) {
        total++;
        // Only changed transactions are classified, and checked wins over valid, so each changed
        // one adds to exactly one of checked, valid or invalid. Unchanged ones still add to the
        // error and warning totals.
        if (group.isChanged()) {
            changedCount++;
            if (group.isChecked()) {
                checkedCount++;
            } else if (group.isValid()) {
                validCount++;
            } else {
                invalidCount++;
            }
        }
        errorTotal += group.getErrorCount();
        warningTotal += group.getWarningCount();
    }
}
