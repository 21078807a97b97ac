package com.solsavo.gui.transaction.frames;

import com.solsavo.LicenseManager;
import com.solsavo.gui.SplashWindow;
import com.solsavo.gui.actions.ActionSwitcher;
import com.solsavo.gui.actions.ApplicationActions;
import com.solsavo.gui.menus.ViewMenu;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Abstract implementation for frames that can be displayed as views in the main
 * window.
 */
public abstract class SelectionAwareFrame implements ActionSwitcher {
    /**
     * These fields are shared by all frames, so at most one held-back selection exists. A later
     * select overwrites both the value and the owner.
     */
    static Object pendingValue;
    static SelectionAwareFrame pendingOwner;
    /**
     * Milliseconds, reset when a held-back selection is released. Because it starts at class load,
     * no selection is held back until 240320 ms have passed.
     */
    static long lastSwitchTime = System.currentTimeMillis();

    private Object current;
    private Object previous;

    /**
     * Returns the main view component.
     *
     * @return main view component.
     */
    public abstract Component getPanel();

    /**
     * Reselects the current selection.
     *
     * @see #getCurrent()
     * @see #select(Object)
     */
    public final void reselect() {
        Object value;
        // Does nothing when nothing is selected.
        if((value = this.current) != null) this.select(value);
    }

    /**
     * Performs the selection of the given value. When unlicensed and the last
     * switch is long enough ago, the value is held back and displayed only
     * after the splash window has been shown.
     */
    public final void select(@NonNull Object value) {
        // The old value moves to previous and current is cleared first, so getCurrent returns null
        // while a value is held back.
        if(this.current != null) {
            this.previous = this.current;
            this.setCurrent(null);
        }

        if(!LicenseManager.isLicensed() && System.currentTimeMillis() - SelectionAwareFrame.lastSwitchTime > 240320) {
            // Only the first held-back value starts the splash. While it is pending, later calls
            // only replace the value and owner, so just the latest is displayed.
            if(SelectionAwareFrame.pendingValue == null) {
                SelectionAwareFrame.pendingValue = value;
                SelectionAwareFrame.pendingOwner = this;
                SplashWindow.runWithSplash(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), new PendingSelectionTask(this));
            } else {
                SelectionAwareFrame.pendingValue = value;
                SelectionAwareFrame.pendingOwner = this;
            }
        } else {
            // setCurrent runs before display, so display implementations can read the new value
            // through getCurrent.
            this.setCurrent(value);
            this.display(value);
        }
    }

    /**
     * Sets the current model node value.
     *
     * @param value
     *            model node value that was selected, or <code>null</code> if no
     *            value is currently selected.
     */
    protected void setCurrent(final Object value) {
        this.current = value;
    }

    /**
     * Returns the current selected object.
     *
     * @return current object, or <code>null</code> if none
     */
    public final Object getCurrent() {
        return this.current;
    }

    /**
     * Performs the display of the given value.
     *
     * @param value
     *            node to display.
     */
    protected abstract void display(@NonNull Object value);

    /**
     * Clears the current selection.
     */
    public void clear() {
        // This goes through setCurrent so that subclass overrides see the reset.
        if(this.current != null) this.setCurrent(null);
        this.previous = null;
    }

    /**
     * Indicates whether the instance can be used as the source of the
     * selection.
     *
     * @return <code>true</code> if "selectable"; <code>false</code> otherwise.
     */
    public boolean isSelectable() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.solsavo.gui.actions.ActionSwitcher#switchActions(com.solsavo
     * .gui.actions.ApplicationActions)
     */
    @Override
    public void switchActions(ApplicationActions actions) {
        // The "view" menu must exist and be a ViewMenu, or the cast fails.
        this.addMenuItems((ViewMenu)actions.getMenu("view"));
    }

    /**
     * Adds the menu items required for the implementing view.
     *
     * @param viewMenu
     *            menu to add to
     */
    protected abstract void addMenuItems(ViewMenu viewMenu);
}
