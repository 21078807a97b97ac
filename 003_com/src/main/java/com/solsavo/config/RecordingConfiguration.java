/*
 * Holds recording limits and two host pattern lists, one for hosts to ignore and one for hosts to
 * record. init removes incomplete patterns from both lists, and only maxTransactions changes
 * notify listeners.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RecordingConfiguration extends AbstractConfiguration {
    private int limit = 100;

    private int maxTransactions;

    /**
     * Starts at -1, while maxTransactions starts at 0 and limit at 100.
     */
    private int maxWebSocketMessages = -1;

    private LocationPatternConfiguration ignoreHosts = new LocationPatternConfiguration();

    private LocationPatternConfiguration recordHosts = new LocationPatternConfiguration();

    @Override
    public void init(final Configuration context) {
        super.init(context);
        // Runs after super.init, so both pattern lists are cleaned only once the base
        // configuration is set up.
        ignoreHosts.removeIncomplete();
        recordHosts.removeIncomplete();
    }

    public void setMaxTransactions(final int maxTransactions) {
        final int maxTransactionsOld = this.maxTransactions;
        this.maxTransactions = maxTransactions;
        firePropertyChange("maxTransactions", maxTransactionsOld, maxTransactions);
    }
}
