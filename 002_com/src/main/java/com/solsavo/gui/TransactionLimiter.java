package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.gui.session.nodes.NodeComparator;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionRecord;
import com.xk72.core.WeakPropertyListener;
import com.app.common.util.BackgroundExecutor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransactionLimiter implements DescendantListener, PropertyChangeListener {

    /**
     * Tracked transactions in removal order, guarded by their own monitor, which is separate from
     * this object's lock.
     */
    private final List<TransactionRecord> transactions = new ArrayList<TransactionRecord>();

    /**
     * Zero means no limit and no listening; it is volatile because enforceLimit reads it without
     * taking this object's lock.
     */
    private volatile int maxTransactions;
    private final Session2 model;
    private final PropertyChangeListener configListener;

    public TransactionLimiter(Session2 model) {
        this.model = model;

        RecordingConfiguration config = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration();
        applyLimit(config.getMaxTransactions());

        // listen for changes to the config
        PropertyChangeListener listener = new WeakPropertyListener(config, this);
        // The wrapper is kept so that dispose removes the same instance that was registered.
        configListener = listener;
        config.addPropertyChangeListener("maxTransactions", listener);
    }

    public final synchronized void dispose() {
        CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().removePropertyChangeListener("maxTransactions", configListener);

        // unregister
        applyLimit(0);
    }

    /**
     * Negative values are stored as zero. Only a change from zero to positive rescans the model,
     * while a new positive limit when one is already set just schedules another trim. For example,
     * 0 to 500 rescans, and 500 to 200 only trims.
     */
    private synchronized void applyLimit(int i) {
        int oldValue = maxTransactions;
        maxTransactions = i > 0 ? i : 0;

        if(i > 0) {
            if(oldValue == 0) {
                // start listening
                synchronized(transactions) {
                    transactions.clear();
                }
                // The listener is registered after the scan, inside the same lock on the model.
                synchronized(model) {
                    // collect every transaction currently in the model, oldest first
                    addDescendants(model);
                    Collections.sort(transactions, new NodeComparator());

                    scheduleEnforcement();
                    model.addDescendantListener(this);
                }
            } else {
                // already listening
                scheduleEnforcement();
            }
        } else {
            // stop listening
            model.removeDescendantListener(this);
            synchronized(transactions) {
                transactions.clear();
            }
        }
    }

    private void scheduleEnforcement() {
        // Enforcement is handed to BackgroundExecutor.execute rather than run inline while this object's
        // or the model's lock is held.
        BackgroundExecutor.execute(new DeferredActionRunnable(this));
    }

    final void enforceLimit() {
        // Loops until the count fits or no unprotected transaction is left. For example, a limit
        // of 100 with 103 tracked detaches three, skipping any that carry the DontExpire property.
        if(maxTransactions > 0) {
            while(transactions.size() > maxTransactions) {
                ModelNode2 i;
                if((i = removeOldestExpirable()) != null) {
                    // Detaching happens outside the transactions lock; the record is already off
                    // the list when its removal event arrives.
                    i.detach();
                } else {
                    break;
                }
            }
        }
    }

    private ModelNode2 removeOldestExpirable() {
        synchronized(transactions) {
            for(int i = 0; i < transactions.size(); i++) {
                ModelNode2 ti = transactions.get(i);
                // Any non-null value of this property keeps a transaction; the scan starts from
                // the front, so the earliest unprotected one is chosen.
                if(ti.getProperty("RecordingLimitListener.DontExpire") == null) {
                    transactions.remove(i);
                    return ti;
                }
            }
        }
        return null;
    }

    private void addTransaction(TransactionRecord x) {
        synchronized(transactions) {
            transactions.add(x);
        }
    }

    /**
     * Recurses through non-transaction nodes, locking each while iterating its children;
     * transaction records end the descent and their children are not visited.
     */
    private void addDescendants(ModelNode2 node) {
        if(node instanceof TransactionRecord) {
            addTransaction((TransactionRecord) node);
        } else {
            synchronized(node) {
                for(ModelNode2 child : node.getChildren()) {
                    addDescendants(child);
                }
            }
        }
    }

    @Override
    public synchronized void modelDescendantAdded(ModelEvent event) {
        if(event.getSubject() instanceof TransactionRecord) {
            addTransaction((TransactionRecord) event.getSubject());
            scheduleEnforcement();
        }
    }

    @Override
    public void modelDescendantChanged(ModelEvent event) {
    }

    @Override
    public synchronized void modelDescendantRemoved(ModelEvent event) {
        if(event.getSubject() instanceof TransactionRecord) {
            TransactionRecord t = (TransactionRecord) event.getSubject();
            synchronized(transactions) {
                // Keeps the list in step when a transaction is removed elsewhere, so it is not
                // counted toward the limit afterwards.
                transactions.remove(t);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The listener is registered only for maxTransactions, and the new value must be a
        // non-null Integer.
        int newValue = (Integer) event.getNewValue();
        applyLimit(newValue);
    }

}
