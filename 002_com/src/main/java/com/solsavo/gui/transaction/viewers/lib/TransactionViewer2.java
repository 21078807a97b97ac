package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public interface TransactionViewer2 {

	@NonNull
	TransactionRecord getTransaction();

	@NonNull
	TransactionSide getSide();

	/**
	 * The component to display in the viewer area.
	 */
	@NonNull
	JComponent createComponent();

	default @Nullable JComponent getRowHeader() {
		return null;
	}

	default @Nullable JComponent getColumnHeader() {
		return null;
	}

	default @Nullable JComponent getNorthComponent() {
		return null;
	}

	default @Nullable JComponent getSouthComponent() {
		return null;
	}

	default void onShown() {
	}

	void setSearchHit(@NonNull SearchHit st);

	/**
	 * A non-null value is shown as a label above the viewer.
	 */
	String getFilterText();

	void setFilterText(String text);

	/**
	 * Requests keyboard focus for the viewer's component.
	 * 
	 * @return true if the component could grab focus.
	 */
	default boolean requestFocus() {
		return this.createComponent().requestFocusInWindow();
	}

}
