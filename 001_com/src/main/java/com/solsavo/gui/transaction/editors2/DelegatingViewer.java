/*
 * Implements ViewerContent by forwarding each method shown here to a wrapped ViewerContent and
 * returning its result unchanged. Every forwarding method is final, so subclasses can add
 * behaviour but cannot change how transaction, side, components, activation, search binding or
 * text reach the delegate.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class DelegatingViewer implements ViewerContent
{
	/**
	 * Set once in the constructor and never checked, so a null delegate fails with a
	 * NullPointerException on the first forwarded call.
	 */
	protected final ViewerContent delegate;

	public DelegatingViewer(ViewerContent delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public final @NonNull TransactionRecord getTransaction()
	{
		return this.delegate.getTransaction();
	}

	@Override
	public final @NonNull TransactionSide getSide()
	{
		return this.delegate.getSide();
	}

	@Override
	public final @NonNull JComponent createComponent()
	{
		return this.delegate.createComponent();
	}

	@Override
	public final @Nullable JComponent getTopComponent()
	{
		return this.delegate.getTopComponent();
	}

	@Override
	public final @Nullable JComponent getBottomComponent()
	{
		return this.delegate.getBottomComponent();
	}

	@Override
	public final void onActivate()
	{
		this.delegate.onActivate();
	}

	@Override
	public final void bindSearch(@NonNull SearchHit hit)
	{
		this.delegate.bindSearch(hit);
	}

	@Override
	public final String getText()
	{
		return this.delegate.getText();
	}

	@Override
	public final void setText(String text)
	{
		this.delegate.setText(text);
	}
}
