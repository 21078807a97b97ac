/*
 * Abstract base for Swing actions whose name and short description come from resource bundles:
 * each constructor resolves Strings_ keys through BundleUtils before passing them to
 * AbstractAction or storing them as SHORT_DESCRIPTION. Subclasses supply actionPerformed.
 */
package com.solsavo.gui.actions;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public abstract class CharlesAction extends AbstractAction {

    public CharlesAction() {
        super();
    }

    public CharlesAction(Strings_ name, Icon icon, Strings_ shortDescription) {
        super(BundleUtils.getString(name), icon);
        putValue(Action.SHORT_DESCRIPTION, BundleUtils.getString(shortDescription));
    }

    public CharlesAction(Strings_ name) {
        super(BundleUtils.getString(name));
    }

    public CharlesAction(Strings_ name, Strings_ shortDescription) {
        super(BundleUtils.getString(name));
        putValue(Action.SHORT_DESCRIPTION, BundleUtils.getString(shortDescription));
    }

    public CharlesAction(Strings_ name, Icon icon) {
        super(BundleUtils.getString(name), icon);
    }

    /**
     * Only the name is resolved here; the short description is stored exactly as given.
     */
    public CharlesAction(Strings_ name, String shortDescription) {
        super(BundleUtils.getString(name));
        putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

}
