/*
 * Holds one shared set of GUI actions and the View menu, and resolves them by string key for the
 * code that implements the switchboard interface. Each action is built once, when the registry is
 * created, from a resource key for its name and, for most of them, a key for its blurb. Callers
 * then either use the public fields directly or look an action up through getAction and
 * getViewMenu. The frame passed in is used only to answer addSwitchListener.
 */
package com.solsavo.gui;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.actions.ActionSwitchListener;
import com.solsavo.gui.actions.ActionSwitchboard;
import com.solsavo.gui.actions.SwitchableAction;
import com.solsavo.gui.menus.ViewMenu;

public class ActionRegistry implements ActionSwitchboard {
    /**
     * Actions are final and created eagerly, so every lookup for the same key returns the same
     * object for the life of the registry.
     */
    public final SwitchableAction structureAction = new SwitchableAction(Strings_.ACTION_STRUCTURE_NAME, Strings_.ACTION_STRUCTURE_BLURB);
    public final SwitchableAction sequenceAction = new SwitchableAction(Strings_.ACTION_SEQUENCE_NAME, Strings_.ACTION_SEQUENCE_BLURB);
    public final SwitchableAction clearAction = new SwitchableAction(Strings_.ACTION_CLEAR_NAME, Strings_.ACTION_CLEAR_BLURB);
    public final SwitchableAction saveAction = new SwitchableAction(Strings_.ACTION_SAVE_NAME, Strings_.ACTION_SAVE_BLURB);
    public final SwitchableAction saveAsAction = new SwitchableAction(Strings_.ACTION_SAVEAS_NAME, Strings_.ACTION_SAVEAS_BLURB);
    public final SwitchableAction exportAction = new SwitchableAction(Strings_.ACTION_EXPORT_NAME, Strings_.ACTION_EXPORT_BLURB);
    public final SwitchableAction closeAction = new SwitchableAction(Strings_.ACTION_CLOSE_NAME, Strings_.ACTION_CLOSE_BLURB);
    public final SwitchableAction findInSessionAction = new SwitchableAction(Strings_.ACTION_FINDINSESSION_NAME, Strings_.ACTION_FINDINSESSION_BLURB);
    public final SwitchableAction findNextInSessionAction = new SwitchableAction(Strings_.ACTION_FINDNEXTINSESSION_NAME, Strings_.ACTION_FINDNEXTINSESSION_BLURB);
    public final SwitchableAction findPreviousInSessionAction = new SwitchableAction(Strings_.ACTION_FINDPREVIOUSINSESSION_NAME, Strings_.ACTION_FINDPREVIOUSINSESSION_BLURB);
    /**
     * The three plain find actions are built from a name key only, unlike the in-session find
     * actions above, which also take a blurb key.
     */
    public final SwitchableAction findAction = new SwitchableAction(Strings_.ACTION_FIND_NAME);
    public final SwitchableAction findNextAction = new SwitchableAction(Strings_.ACTION_FINDNEXT_NAME);
    public final SwitchableAction findPreviousAction = new SwitchableAction(Strings_.ACTION_FINDPREVIOUS_NAME);
    public final SwitchableAction composeAction = new SwitchableAction(Strings_.ACTION_COMPOSE_NAME, Strings_.ACTION_COMPOSE_BLURB);
    public final SwitchableAction composeNewAction = new SwitchableAction(Strings_.ACTION_COMPOSENEW_NAME, Strings_.ACTION_COMPOSENEW_BLURB);
    public final SwitchableAction repeatAction = new SwitchableAction(Strings_.ACTION_REPEAT_NAME, Strings_.ACTION_REPEAT_BLURB);
    public final SwitchableAction repeatAdvancedAction = new SwitchableAction(Strings_.ACTION_REPEATADVANCED_NAME, Strings_.ACTION_REPEATADVANCED_BLURB);

    public final SwitchableAction validateAction = new SwitchableAction(Strings_.ACTION_VALIDATE_NAME, Strings_.ACTION_VALIDATE_BLURB);
    public final SwitchableAction publishAction = new SwitchableAction(Strings_.ACTION_PUBLISH_NAME, Strings_.ACTION_PUBLISH_BLURB);

    /**
     * Unlike the actions, the menu gets its label already resolved through BundleUtils rather than
     * as a key.
     */
    public final ViewMenu viewMenu = new ViewMenu(BundleUtils.getString(Strings_.MENU_VIEW_NAME));

    /**
     * Used only by addSwitchListener to find the selected frame.
     */
    private final CharlesFrame frame;

    public ActionRegistry(CharlesFrame frame) {
        this.frame = frame;
    }

    @Override
    public final SwitchableAction getAction(String str) {
        // Keys are exact and case-sensitive, and several differ from the field names:
        // "repeatTransactionAction" gives repeatAction. Any key not listed falls through to null.
        // A null key throws NullPointerException, because a Java switch on a String rejects null.
        switch (str) {
            case "save":
                return this.saveAction;
            case "saveas":
                return this.saveAsAction;
            case "close":
                return this.closeAction;
            case "structure":
                return this.structureAction;
            case "sequence":
                return this.sequenceAction;
            case "clear":
                return this.clearAction;
            case "export":
                return this.exportAction;
            case "find":
                return this.findAction;
            case "findNext":
                return this.findNextAction;
            case "findPrevious":
                return this.findPreviousAction;
            case "findInSession":
                return this.findInSessionAction;
            case "findNextInSession":
                return this.findNextInSessionAction;
            case "findPreviousInSession":
                return this.findPreviousInSessionAction;
            case "compose":
                return this.composeAction;
            case "composeNew":
                return this.composeNewAction;
            case "repeatTransactionAction":
                return this.repeatAction;
            case "advancedRepeatTransactionAction":
                return this.repeatAdvancedAction;
            case "validateTransactionAction":
                return this.validateAction;
            case "publishTransactionAction":
                return this.publishAction;
        }
        return null;
    }

    @Override
    public final ViewMenu getViewMenu(String str) {
        // Only the key "view" matches; any other key, or null, gives null without throwing.
        return "view".equals(str) ? this.viewMenu : null;
    }

    @Override
    public final boolean addSwitchListener(ActionSwitchListener listener) {
        // Registers nothing: it only reports whether the listener is the same object as the
        // frame's selected frame.
        return listener == this.frame.getSelectedFrame();
    }
}
