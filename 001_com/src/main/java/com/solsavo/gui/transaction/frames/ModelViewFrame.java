/*
 * Frame that listens to the node, or array of nodes, it shows and refreshes itself when any of
 * them or their descendants change. setModelInternal moves listener registrations from the old
 * model to the new one. Every model event funnels into scheduleRefresh, which coalesces bursts
 * into one ModelRefreshTask on the Swing event thread. The three flags are shared with that task
 * and guarded by the frame's monitor.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;

import javax.swing.SwingUtilities;

public abstract class ModelViewFrame extends ThrottledViewFrame implements DescendantListener, ModelListener {
    /**
     * refreshing is true while a refresh runs, refreshPending while a task is posted or running,
     * and refreshQueued marks a change seen during a run.
     */
    boolean refreshing;
    boolean refreshPending;
    boolean refreshQueued;
    protected SelectionListener model;

    public ModelViewFrame(SelectionListener model) {
        this.model = model;
    }

    @Override
    protected final void setModelInternal(Object model) {
        // The old model is either a ModelNode2 array or a single ModelNode2, and its listeners are
        // removed before the switch.
        Object oldModel = getModel();
        if (oldModel != null) {
            if (oldModel instanceof ModelNode2[]) {
                attachModels((ModelNode2[])oldModel);
            } else {
                ((ModelNode2)oldModel).removeListener(this);
                ((ModelNode2)oldModel).removeTreeListener(this);
            }
        }
        if (model != null) {
            // Listeners are removed before they are added, so a node that is already registered is
            // not registered twice.
            if (model instanceof ModelNode2[]) {
                attachModels((ModelNode2[])model);
                for (ModelNode2 node : (ModelNode2[])model) {
                    node.addListener(this);
                    node.addTreeListener(this);
                }
            } else {
                ((ModelNode2)model).removeListener(this);
                ((ModelNode2)model).removeTreeListener(this);
                ((ModelNode2)model).addListener(this);
                ((ModelNode2)model).addTreeListener(this);
            }
        }
        // The base class stores the model last, after the listeners are in place.
        super.setModelInternal(model);
    }

    // Unregisters this frame from every given node.
    private void attachModels(ModelNode2[] nodes) {
        for (ModelNode2 node : nodes) {
            node.removeListener(this);
            node.removeTreeListener(this);
        }
    }

    /**
     * If no refresh is pending, one task is posted. If a task is pending but not yet running, it
     * already covers this event. If it is running, refreshQueued asks it to run again.
     */
    private synchronized void scheduleRefresh() {
        if (!refreshPending) {
            refreshPending = true;
            SwingUtilities.invokeLater(new ModelRefreshTask(this));
        }
        else if (refreshing)
            refreshQueued = true;
    }

    @Override
    public void modelChanged(ModelEvent ev) {
        scheduleRefresh();
    }

    @Override
    public void modelChildAdded(ModelEvent ev) {
        scheduleRefresh();
    }

    @Override
    public void modelChildRemoved(ModelEvent ev) {
        scheduleRefresh();
    }

    @Override
    public void modelDescendantAdded(ModelEvent ev) {
        scheduleRefresh();
    }

    @Override
    public void modelDescendantChanged(ModelEvent ev) {
        scheduleRefresh();
    }

    @Override
    public void modelDescendantRemoved(ModelEvent ev) {
        scheduleRefresh();
    }
}
