/*
 * Records the time in tNDS.JNdm, then takes and clears the pending selection and its target frame
 * from tNDS's static fields. Finally it hands the selection to that frame's JNdm, so a new
 * selection can be queued during the call.
 */
package com.solsavo.gui.transaction.frames;

final class DispatchTask implements Runnable {
	private tNDS owner;
	
	DispatchTask(final tNDS owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		tNDS.JNdm = System.currentTimeMillis();
		final Object clearSelection = tNDS.yFVT;
		final tNDS frame = tNDS.obqg;
		
		tNDS.yFVT = null;
		tNDS.obqg = null;
		
		// hand the pending selection to its frame
		if (clearSelection != null)
			frame.JNdm(clearSelection);
	}
}
