/*
 * Holds recording limits and host filters. The initializer sets defaults, init empties both host
 * lists after the parent's setup, and setMaxTransactions reports each change.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(
        callSuper = true
)
public class RecordingConfiguration extends AbstractConfiguration {

    private int limit;
    private int maxTransactions;
    private int maxWebSocketMessages;
    private HostList ignoreHosts;
    private HostList recordHosts;

    {
        // limit starts at 100 and maxWebSocketMessages at -1, while maxTransactions keeps the int
        // default of 0.
        limit = 100;
        maxWebSocketMessages = -1;
        ignoreHosts = new HostList();
        recordHosts = new HostList();
    }

    @Override
    public void init(ConfigurationContext context) {
        // The parent's init runs first, then both lists are cleared, so any hosts they held before
        // init are dropped.
        super.init(context);
        ignoreHosts.clear();
        recordHosts.clear();
    }

    /**
     * Replaces the generated setter so listeners get both the old and the new count.
     */
    public void setMaxTransactions(int maxTransactions) {
        int oldMaxTransactions = this.maxTransactions;
        this.maxTransactions = maxTransactions;
        firePropertyChange("maxTransactions", oldMaxTransactions, maxTransactions);
    }

}
