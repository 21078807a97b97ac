package com.solsavo.gui.actions;

import com.solsavo.Strings_;
import com.solsavo.bundle.StringResources;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Base for actions whose name and tooltip are looked up from string resources by Strings_ key.
 */
public abstract class CharlesAction extends AbstractAction {

    public CharlesAction() {
        super();
    }

    public CharlesAction(Strings_ name, Icon icon, Strings_ shortDescription) {
        super(StringResources.getString2(name), icon);
        putValue(Action.SHORT_DESCRIPTION, StringResources.getString2(shortDescription));
    }

    public CharlesAction(Strings_ name) {
        super(StringResources.getString2(name));
    }

    public CharlesAction(Strings_ name, Strings_ shortDescription) {
        super(StringResources.getString2(name));
        putValue(Action.SHORT_DESCRIPTION, StringResources.getString2(shortDescription));
    }

    public CharlesAction(Strings_ name, Icon icon) {
        super(StringResources.getString2(name), icon);
    }

    /**
     * Unlike the other constructors, this tooltip text is used exactly as given, not looked up.
     */
    public CharlesAction(Strings_ name, String shortDescription) {
        super(StringResources.getString2(name));
        putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

}
