/*
 * Base for frames that display one model object: setModel detaches any current model, then assigns
 * and shows the new one through assignModel and the subclass's showModel. When the license check
 * fails and more than 240320 ms have passed since the last switch, the new model is parked in
 * static pending fields and applied after a splash window by PendingTransactionFlusher. Only the
 * most recent deferred request is kept.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.LicenseManager;
import com.solsavo.gui.SplashWindow;
import com.solsavo.gui.actions.ActionRegistry;
import com.solsavo.gui.actions.ActionSwitchable;
import com.solsavo.gui.menus.ViewMenu;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import org.eclipse.jdt.annotation.NonNull;

public abstract class TransactionFrame implements ActionSwitchable
{
	/**
	 * Shared by all frames: at most one pending model and its target frame exist at a time.
	 */
	static Object pendingModel;
	static TransactionFrame pendingFrame;
	static long lastSwitchTime = System.currentTimeMillis();

	private Object model;
	private Object previousModel;

	public abstract Component getComponent();

	/**
	 * Runs setModel again with the current model, detaching and reattaching it.
	 */
	public final void reapplyModel() {
		if (model != null) {
			setModel(model);
		}
	}

	public final void setModel(@NonNull Object object) {
		if (model != null) {
			previousModel = model;
			// The old model is detached even when the switch is deferred below, so the frame holds
			// no model until the pending one is applied.
			assignModel(null);
		}

		if (!LicenseManager.isLicensed()) {
			final long now = System.currentTimeMillis();
			final long dif = now - lastSwitchTime;
			if (dif > 240320L) {
				if (pendingModel == null) {
					pendingModel = object;
					pendingFrame = this;
					final Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
					SplashWindow.runWithSplash(owner, new PendingTransactionFlusher(this));
				} else {
					// A splash is already pending, so the newer request simply replaces the stored
					// one.
					pendingModel = object;
					pendingFrame = this;
				}
				return;
			}
		}

		assignModel(object);
		showModel(object);
	}

	protected void assignModel(final Object model) {
		this.model = model;
	}

	public final Object getModel()
	{
		return model;
	}

	protected abstract void showModel(@NonNull Object object);

	/**
	 * Unlike setModel, this also forgets the previous model.
	 */
	public void clearModel()
	{
		if (model != null) assignModel(null);
		previousModel = null;
	}

	public boolean canClose()
	{
		return true;
	}

	@Override
	public void switchActions(final ActionRegistry registry) {
		configureViewMenu((ViewMenu) registry.getViewMenu("view"));
	}
	
	protected abstract void configureViewMenu(ViewMenu viewMenu);
}
