/*
 * Model node pairing one recorded exchange with its validation result: valid, checked and changed
 * flags, error and warning counts and messages, any exception, and a label. Timing, location, size
 * and toString all forward to the wrapped exchange. accept dispatches to visitValidationGroup.
 */
package com.solsavo.validator;

import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelVisitor;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionDetails;
import com.solsavo.model.TransactionProvider;
import com.xk72.common.net.Location;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ValidationTransaction extends ModelNode2 implements TransactionDetails, TransactionProvider {

	@Getter
	@Setter
	private RecordedExchange transaction;

	@Getter
	@Setter
	private boolean valid;
	/**
	 * Has no Lombok setter because setChanged below must also notify listeners.
	 */
	@Getter
	private boolean changed;

	@Getter
	@Setter
	private boolean checked;
	@Getter
	@Setter
	private int errorCount;
	@Getter
	@Setter
	private int warningCount;
	@Getter
	@Setter
	private List<ValidatorMessage> errors;
	@Getter
	@Setter
	private List<ValidatorMessage> warnings;
	@Getter
	@Setter
	private Exception exception;

	@Getter
	@Setter
	private String label;

	/**
	 * Leaves transaction and label null, so setTransaction must be called before toString or any
	 * forwarding getter, or those calls dereference null.
	 */
	public ValidationTransaction() {
	}

	public ValidationTransaction(RecordedExchange transaction, String label) {
		this.transaction = transaction;
		this.label = label;
	}

	@Override
	public final void accept(ModelVisitor visitor) {
		visitor.visitValidationGroup(this);
	}

	/**
	 * Uses only the exchange's text; the label is not included.
	 */
	@Override
	public String toString() {
		return transaction.toString();
	}

	@Override
	public final Date getTimestamp() {
		return transaction.getTimestamp();
	}

	/**
	 * Fires a ModelEvent on every call, including when the new value equals the old one.
	 */
	public final void setChanged(boolean changed) {
		this.changed = changed;
		fireChanged(new ModelEvent(this));
	}

	@Override
	public final Location getLocation() {
		return transaction.getLocation();
	}

	@Override
	public final Date getStartTime() {
		return transaction.getStartTime();
	}

	@Override
	public final Date getEndTime() {
		return transaction.getEndTime();
	}

	@Override
	public final long getRequestSize() {
		return transaction.getRequestSize();
	}

	@Override
	public final long getResponseSize() {
		return transaction.getResponseSize();
	}

	@Override
	public final long getSize() {
		return transaction.getSize();
	}

	@Override
	public final long getDuration() {
		return transaction.getDuration();
	}
}
