/*
 * Session table backed by an ExtensibleSessionSequenceTableModel that yUjn builds over the
 * inherited VJmN list. Insert, delete and update callbacks each fire a single-row event on that
 * model, and OPvq builds a SessionRowSorter over it.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.navigator.Xido;
import com.solsavo.model.HGMC;
import com.solsavo.model.Kywp;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionTable extends com.solsavo.gui.session.bCjs.WgsK implements Xido {
	private ExtensibleSessionSequenceTableModel model;

	public SessionTable(@NonNull HGMC ss, com.solsavo.gui.session.bCjs.ScOr controller) {
		super(ss, controller);
	}

	@Override
	protected final void yUjn() {
		// The model must exist before any row callback or OPvq runs, since they use it without a
		// null check.
		model = new ExtensibleSessionSequenceTableModel(VJmN);
	}

	@Override
	protected final void VJmN(Kywp t, int index) {
		model.fireTableRowsInserted(index, index);
	}

	@Override
	protected final void VJmN(int index) {
		model.fireTableRowsDeleted(index, index);
	}

	@Override
	protected final void OPvq(int index) {
		model.fireTableRowsUpdated(index, index);
	}

	@Override
	public final SessionRowSorter OPvq() {
		return new SessionRowSorter(this, model);
	}

	@Override
	public final int VJmN(Object t) {
		// The argument must be a Kywp or the cast throws.
		return VJmN((Kywp)t);
	}

	@Override
	public final ExtensibleSessionSequenceTableModel VJmN() {
		return model;
	}
}
