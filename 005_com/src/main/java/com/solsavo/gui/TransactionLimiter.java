/*
 * Caps how many captured transactions a recording session keeps, using the proxy configuration's
 * maxTransactions value. It keeps its own list of the session's transactions, fills it when a
 * limit is first set, and appends to it as the model reports additions. Each addition, and each
 * change of a positive limit, hands enforceLimit to TaskRunner. Enforcement then expires entries
 * from the front of the list until the count is within the limit. A limit of zero or less means no
 * cap. In that case the model listener is removed and the list is emptied. Call stop to detach
 * from the configuration.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.config.ProxyConfig;
import com.solsavo.gui.session.SessionOrdering;
import com.solsavo.model.CapturedTransaction;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelNode;
import com.solsavo.model.Session2;
import com.xk72.beans.PropertyChangeForwarder;
import com.xk72.common.util.TaskRunner;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransactionLimiter implements ModelListener, PropertyChangeListener {
    private final Session2 model;
    /**
     * Tracked transactions, in list order. The earliest eligible entry is expired first. Guarded
     * by its own monitor.
     */
    private final List<CapturedTransaction> transactions;
    /**
     * Never negative. Zero means no limit is enforced.
     */
    private int limit;
    private final PropertyChangeForwarder forwarder;

    public TransactionLimiter(Session2 recordingSession) {
        this.transactions = new ArrayList<>();
        this.model = recordingSession;
        ProxyConfig proxyConfig = CharlesContext.getInstance().getConfiguration().getProxyConfig();
        setLimit(proxyConfig.getMaxTransactions());
        // The forwarder passes changes of "maxTransactions" on to propertyChange, which calls
        // setLimit again.
        this.forwarder = new PropertyChangeForwarder(proxyConfig, this);
        proxyConfig.addPropertyChangeListener("maxTransactions", this.forwarder);
    }

    public final synchronized void stop() {
        CharlesContext.getInstance().getConfiguration().getProxyConfig().removePropertyChangeListener("maxTransactions", this.forwarder);
        setLimit(0);
    }

    private synchronized void setLimit(int newLimit) {
        int oldLimit = this.limit;
        // A negative value is clamped to 0 and handled like 0, which turns limiting off.
        this.limit = newLimit > 0 ? newLimit : 0;
        if (newLimit > 0) {
            // Going from no limit to a limit rebuilds the list from scratch, because nothing was
            // tracked while the limit was off. Going from one positive limit to another keeps the
            // list and only re-enforces. For example, changing from 100 to 50 with 80 tracked
            // expires 30 entries.
            if (oldLimit == 0) {
                synchronized (this.transactions) {
                    this.transactions.clear();
                }
                synchronized (this.model) {
                    // The walk, the sort and the listener registration all run while the model's
                    // monitor is held.
                    addNode(this.model);
                    Collections.sort(this.transactions, new SessionOrdering.TransactionComparator());
                    scheduleEnforce();
                    this.model.addListener(this);
                }
                return;
            }
            scheduleEnforce();
            return;
        }
        // Also reached when the limit was already 0, as from stop.
        this.model.removeListener(this);
        synchronized (this.transactions) {
            this.transactions.clear();
        }
    }

    private void scheduleEnforce() {
        TaskRunner.run(new LimitEnforceTask(this));
    }

    final void enforceLimit() {
        if (this.limit > 0) {
            // Stops early when no entry can be expired, so the count may stay above the limit.
            // Example: limit 3, five tracked, and entry 0 marked DontExpire. The first pass
            // removes original entry 1, the second removes original entry 2, and the loop ends at
            // size 3.
            while (this.transactions.size() > this.limit) {
                ModelNode removeExpirable;
                if ((removeExpirable = removeExpirable()) == null) {
                    return;
                }
                // The entry has already been taken off the list before it expires. A later removal
                // event for it finds nothing to remove.
                removeExpirable.expire();
            }
        }
    }

    // Takes the oldest tracked transaction that is not marked to be kept out of the list
    private ModelNode removeExpirable() {
        synchronized (this.transactions) {
            for (int i = 0; i < this.transactions.size(); i++) {
                ModelNode modelNode;
                if ((modelNode = this.transactions.get(i)).getAttribute("RecordingLimitListener.DontExpire") == null) {
                    this.transactions.remove(i);
                    return modelNode;
                }
            }
            return null;
        }
    }

    private void addTransaction(CapturedTransaction capturedTransaction) {
        synchronized (this.transactions) {
            this.transactions.add(capturedTransaction);
        }
    }

    private void addNode(ModelNode modelNode) {
        // A transaction is recorded and its children are not visited. Any other node is walked
        // recursively while its own monitor is held.
        if (modelNode instanceof CapturedTransaction) {
            addTransaction((CapturedTransaction) modelNode);
            return;
        }
        synchronized (modelNode) {
            for (ModelNode addNode : modelNode.getChildren()) {
                addNode(addNode);
            }
        }
    }

    @Override
    public synchronized void modelDescendantAdded(ModelEvent event) {
        // New transactions are appended after the sorted ones and then trigger an enforcement
        // pass.
        if (event.getSubject() instanceof CapturedTransaction) {
            addTransaction((CapturedTransaction) event.getSubject());
            scheduleEnforce();
        }
    }

    @Override
    public void modelDescendantChanged(ModelEvent event) {
    }

    @Override
    public synchronized void modelDescendantRemoved(ModelEvent event) {
        if (event.getSubject() instanceof CapturedTransaction) {
            CapturedTransaction capturedTransaction = (CapturedTransaction) event.getSubject();
            synchronized (this.transactions) {
                // Removing an object that is not in the list leaves the list unchanged.
                this.transactions.remove(capturedTransaction);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The new value must be a non-null Integer; any value of 0 or below turns limiting off.
        setLimit(((Integer) event.getNewValue()).intValue());
    }
}
