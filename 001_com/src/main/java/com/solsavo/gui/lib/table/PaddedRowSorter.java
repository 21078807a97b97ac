package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

@SuppressWarnings({"UnusedDeclaration"})
public final class PaddedRowSorter<M extends TableModel> extends TableRowSorter<M> {
	
	@SuppressWarnings({"FieldCanBeLocal"})
	M model;
	
	final int extraRowCount;
	
	public PaddedRowSorter(final M model, final int extraRowCount) {
		super(model);
		this.model = model;
		this.extraRowCount = extraRowCount;
	}
	
	@Override
	public final int getViewRowCount() {
		// The view reports extraRowCount more rows than the sorted and filtered rows. For example,
		// 10 rows plus 3 extra gives 13.
		return super.getViewRowCount() + this.extraRowCount;
	}
	
	@Override
	public final void setModel(final M model) {
		this.model = model;
		super.setModel(model);
		// This must come after super.setModel, which installs TableRowSorter's own wrapper and
		// would otherwise replace this one.
		this.setModelWrapper(new StringModelWrapper(this));
	}
	
	@Override
	public final int convertRowIndexToModel(final int index) {
		// padding rows past the end of the model map to themselves
		if (index >= this.getModelRowCount()) {
			return index;
		}
		return super.convertRowIndexToModel(index);
	}

	@Override
	public final int convertRowIndexToView(final int index) {
		// padding rows past the end of the model map to themselves
		if (index >= this.getModelRowCount()) {
			return index;
		}
		return super.convertRowIndexToView(index);
	}

	/**
	 * Makes the sorter's protected model wrapper type reachable for {@link StringModelWrapper}.
	 */
	abstract static class Wrapper<W> extends ModelWrapper<W, Integer> {
	}
}
