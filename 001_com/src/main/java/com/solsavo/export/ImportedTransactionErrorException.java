/*
 * Checked exception that holds only a reason message, with no cause.
 */
package com.solsavo.export;

public class ImportedTransactionErrorException extends Exception {
    public ImportedTransactionErrorException(final String reason) {
        super(reason);
    }
}
