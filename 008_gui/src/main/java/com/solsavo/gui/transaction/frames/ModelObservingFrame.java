/*
 * Frame base that listens to the selected Dcai models and turns their events into merged
 * refreshes. obqg(Object) moves the Ndua and xqkW listeners from the old selection to the new one
 * before the superclass stores it. Every model callback calls scheduleRefresh. That method and
 * RefreshTask share the running, scheduled and pending flags under this object's lock, so at most
 * one refresh is queued at a time.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.session.RKYh.ZLDa;
import com.solsavo.model.Dcai;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.Ndua;
import com.solsavo.model.xqkW;

import javax.swing.SwingUtilities;

public abstract class ModelObservingFrame extends tNDS implements Ndua, xqkW {
	protected ZLDa data;
	/**
	 * scheduled means a RefreshTask is queued or running, running means pFoZ is in progress, and
	 * pending means an event arrived during a run. RefreshTask sets and reads these flags
	 * directly.
	 */
	boolean running, scheduled, pending;
	
	public ModelObservingFrame(final ZLDa data) {
		this.data = data;
	}
	
	@Override
	protected final void obqg(final Object selection) {
		// Nobs gives the selection held so far, and its listeners are removed before the new ones
		// are added.
		Object oldSelection = Nobs();
		if (oldSelection != null) {
			if (oldSelection instanceof com.solsavo.model.Dcai[]) {
				removeListeners((Dcai[])oldSelection);
			}
			else {
				((Dcai)oldSelection).obqg((Ndua)this);
				((Dcai)oldSelection).obqg((xqkW)this);
			}
		}
		if (selection != null) {
			if (selection instanceof com.solsavo.model.Dcai[]) {
				removeListeners((Dcai[])selection);
				for (Dcai b : (Dcai[])selection) {
					b.yFVT((Ndua)this);
					b.yFVT((xqkW)this);
				}
			}
			else {
				((Dcai)selection).obqg((Ndua)this);
				((Dcai)selection).obqg((xqkW)this);
				((Dcai)selection).yFVT((Ndua)this);
				((Dcai)selection).yFVT((xqkW)this);
			}
		}
		
		// The superclass stores the selection only after the listeners have been moved.
		super.obqg(selection);
	}
	
	private void removeListeners(final Dcai[] selection) {
		for (Dcai b : selection) {
			b.obqg((Ndua)this);
			b.obqg((xqkW)this);
		}
	}

	private synchronized void scheduleRefresh() {
		// Three events before the task runs queue just one task. An event arriving while it runs
		// sets pending, so RefreshTask posts itself once more. An event while queued but not yet
		// running adds nothing, because that run will cover it.
		if (!scheduled) {
			scheduled = true;
			SwingUtilities.invokeLater(new RefreshTask(this));
		} else if (running)
			pending = true;
	}
	
	@Override
	public void modelChanged(final ModelEvent me) {
		scheduleRefresh();
	}

	@Override
	public void modelChildAdded(final ModelEvent me) {
		scheduleRefresh();
	}

	@Override
	public void modelChildRemoved(final ModelEvent me) {
		scheduleRefresh();
	}

	@Override
	public void modelDescendantAdded(final ModelEvent me) {
		scheduleRefresh();
	}

	@Override
	public void modelDescendantChanged(final ModelEvent me) {
		scheduleRefresh();
	}

	@Override
	public void modelDescendantRemoved(final ModelEvent me) {
		scheduleRefresh();
	}
}
