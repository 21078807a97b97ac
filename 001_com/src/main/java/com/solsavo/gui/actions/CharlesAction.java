/*
 * Gives actions a name, an optional icon and an optional tooltip. Strings_ keys are resolved
 * through BundleUtils.getString at construction; one constructor takes the tooltip as a literal
 * String instead. Subclasses still supply actionPerformed.
 */
package com.solsavo.gui.actions;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Base class for Charles actions.
 * Resolves action names and descriptions from localized strings.
 */
public abstract class CharlesAction extends AbstractAction {

    /**
     * Leaves name, icon and description unset, so subclasses can put them later.
     */
    public CharlesAction() {
    }

    public CharlesAction(final Strings_ name) {
        super(BundleUtils.getString(name));
    }

    public CharlesAction(final Strings_ name, final Icon icon) {
        super(BundleUtils.getString(name), icon);
    }

    public CharlesAction(final Strings_ name, final Icon icon, final Strings_ description) {
        super(BundleUtils.getString(name), icon);
        // SHORT_DESCRIPTION is the key Swing reads for the tooltip of buttons and menu items built
        // from the action.
        putValue(AbstractAction.SHORT_DESCRIPTION, BundleUtils.getString(description));
    }

    public CharlesAction(final Strings_ name, final Strings_ description) {
        super(BundleUtils.getString(name));
        putValue(AbstractAction.SHORT_DESCRIPTION, BundleUtils.getString(description));
    }

    /**
     * The description is stored as given, without any bundle lookup.
     */
    public CharlesAction(final Strings_ name, final String description) {
        super(BundleUtils.getString(name));
        putValue(AbstractAction.SHORT_DESCRIPTION, description);
    }
}
