/*
 * Holds a view's current model and applies new ones. While the license check fails and the last
 * show is older than a fixed interval, it defers them behind a splash window. Subclasses store the
 * model through setModelInternal and render it through applyModel. The pending model, the pending
 * frame and the last show time are static, so the deferral is shared by every frame, and when
 * DeferredShowTask runs it applies only the latest pending request.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.LicenseManager;
import com.solsavo.gui.SplashWindow;
import com.solsavo.gui.actions.ActionFactory;
import com.solsavo.gui.actions.ActionSwitcher;
import com.solsavo.gui.menus.ViewMenu;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import org.eclipse.jdt.annotation.NonNull;

/** Base for a view whose model changes may be deferred behind a splash window. */
public abstract class ThrottledViewFrame implements ActionSwitcher {
    private Object model;
    private Object previousModel;

    /**
     * Shared across frames: setModel sets these, and DeferredShowTask reads and clears them.
     */
    static Object pendingModel;
    static ThrottledViewFrame pendingFrame;
    static long lastShowTime = System.currentTimeMillis();

    abstract public Component getComponent();

    /**
     * Reapplies the current model through setModel, so it takes the same unlink-and-store path and
     * may itself be deferred.
     */
    public final void refresh() {
        Object model = this.model;
        if (model != null) {
            setModel(model);
        }
    }

    public final void setModel(@NonNull Object model) {
        // The old model is saved and unlinked before the new one is applied, so between the two
        // steps the frame holds no model.
        if (this.model != null) {
            previousModel = this.model;
            setModelInternal(null);
        }
        long t = System.currentTimeMillis();
        // Applies at once while licensed or within 240320 ms of lastShowTime.
        // Otherwise the model is parked and shown later.
        if (LicenseManager.isLicensed() || t - ThrottledViewFrame.lastShowTime <= 240320L) {
            setModelInternal(model);
            applyModel(model);
        } else if (ThrottledViewFrame.pendingModel == null) {
            ThrottledViewFrame.pendingModel = model;
            ThrottledViewFrame.pendingFrame = this;
            Window parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            SplashWindow.runWithSplash(parent, new DeferredShowTask(this));
        } else {
            ThrottledViewFrame.pendingModel = model;
            ThrottledViewFrame.pendingFrame = this;
        }
    }

    protected void setModelInternal(Object model) {
        this.model = model;
    }

    public final Object getModel() {
        return model;
    }

    protected abstract void applyModel(@NonNull Object model);

    /**
     * Unlike setModel, this also forgets the previous model.
     */
    public void clearModel() {
        if (model != null) {
            setModelInternal(null);
        }
        previousModel = null;
    }

    public boolean isReady() {
        return true;
    }

    @Override
    public void switchActions(ActionFactory actions) {
        populateViewMenu(actions.createViewMenu("view"));
    }

    protected abstract void populateViewMenu(ViewMenu menu);
}
