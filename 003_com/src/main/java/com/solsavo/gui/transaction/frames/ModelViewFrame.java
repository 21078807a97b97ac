/*
 * Keeps a frame registered as listener and descendant listener on its assigned model, either one
 * node or an array of nodes, and turns every model event into a refresh. Refreshes are coalesced
 * through three flags shared with RefreshTask: scheduled stops a second task from being queued,
 * updating marks a refresh in progress, and dirty asks for one more pass when an event arrives
 * during it.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelTreeListener;

import javax.swing.SwingUtilities;

/**
 * A TransactionFrame that listens to its model nodes and schedules a refresh when they change.
 */
public abstract class ModelViewFrame extends TransactionFrame implements ModelTreeListener, ModelListener
{
	protected com.solsavo.gui.session.sequence.SessionContext session;

	/**
	 * These flags are read and written only while holding this frame's monitor.
	 */
	boolean updating;
	boolean scheduled;
	boolean dirty;

	public ModelViewFrame(final com.solsavo.gui.session.sequence.SessionContext session) {
		this.session = session;
	}

	@Override
	protected final void assignModel(final Object object) {
		// The old model is unsubscribed before the new one is subscribed, and the parent records
		// the new model last.
		final Object oldValue = getModel();
		if (oldValue != null) {
			if (oldValue instanceof ModelNode2[]) {
				detachAll((ModelNode2[]) oldValue);
			} else {
				((ModelNode2)oldValue).removeListener(this);
				((ModelNode2)oldValue).removeDescendantListener(this);
			}
		}

		if (object != null) {
			if (object instanceof ModelNode2[]) {
				// Existing registrations are removed before adding, so assigning the same nodes
				// again does not register this frame twice.
				detachAll((ModelNode2[]) object);
				for (ModelNode2 node : (ModelNode2[]) object) {
					node.addListener(this);
					node.addDescendantListener(this);
				}
			} else {
				((ModelNode2)object).removeListener(this);
				((ModelNode2)object).removeDescendantListener(this);
				((ModelNode2)object).addListener(this);
				((ModelNode2)object).addDescendantListener(this);
			}
		}
		
		super.assignModel(object);
	}
	
	private void detachAll(final ModelNode2[] nodes) {
		for (ModelNode2 node : nodes) {
			node.removeListener(this);
			node.removeDescendantListener(this);
		}
	}

	/**
	 * The first event queues a RefreshTask; later events while it waits are absorbed, and events
	 * during the reapply set dirty so the task runs once more. Example: three events before the
	 * task starts give one refresh.
	 */
	private synchronized void scheduleRefresh() {
		if (!scheduled) {
			scheduled = true;
			SwingUtilities.invokeLater(new RefreshTask(this));
		} else if (updating) {
			dirty = true;
		}
	}

	@Override
	public void modelChanged(final ModelEvent modelevent) {
		scheduleRefresh();
	}

	@Override
	public void modelChildAdded(final ModelEvent modelevent) {
		scheduleRefresh();
	}

	@Override
	public void modelChildRemoved(final ModelEvent modelevent) {
		scheduleRefresh();
	}

	@Override
	public void modelDescendantAdded(final ModelEvent modelevent) {
		scheduleRefresh();
	}

	@Override
	public void modelDescendantChanged(final ModelEvent modelevent) {
		scheduleRefresh();
	}

	@Override
	public void modelDescendantRemoved(final ModelEvent modelevent) {
		scheduleRefresh();
	}
}
