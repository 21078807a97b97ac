/*
 * Holds one shared DelegatingAction per frame-level command plus the View menu, and hands them out
 * by string key through the ActionFactory methods. Every lookup for a key returns the same field
 * instance. So all menu items or buttons built from that key share one action object and its
 * enabled state. applySwitcher returns true only for the switcher that is the very object the main
 * frame reports as selected.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.ActionFactory;
import com.solsavo.gui.actions.ActionSwitcher;
import com.solsavo.gui.actions.DelegatingAction;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.i18n.BundleUtils;

public class FrameActions implements ActionFactory {

    /**
     * All action fields are created with the instance and never reassigned; each takes a name key
     * and a blurb key from Strings_.
     */
    public final DelegatingAction structureAction = new DelegatingAction(Strings_.ACTION_STRUCTURE_NAME, Strings_.ACTION_STRUCTURE_BLURB);
    public final DelegatingAction sequenceAction = new DelegatingAction(Strings_.ACTION_SEQUENCE_NAME, Strings_.ACTION_SEQUENCE_BLURB);
    public final DelegatingAction clearAction = new DelegatingAction(Strings_.ACTION_CLEAR_NAME, Strings_.ACTION_CLEAR_BLURB);
    public final DelegatingAction saveAction = new DelegatingAction(Strings_.ACTION_SAVE_NAME, Strings_.ACTION_SAVE_BLURB);
    public final DelegatingAction saveAsAction = new DelegatingAction(Strings_.ACTION_SAVEAS_NAME, Strings_.ACTION_SAVEAS_BLURB);
    public final DelegatingAction exportAction = new DelegatingAction(Strings_.ACTION_EXPORT_NAME, Strings_.ACTION_EXPORT_BLURB);
    public final DelegatingAction closeAction = new DelegatingAction(Strings_.ACTION_CLOSE_NAME, Strings_.ACTION_CLOSE_BLURB);
    public final DelegatingAction findInSessionAction = new DelegatingAction(Strings_.ACTION_FINDINSESSION_NAME, Strings_.ACTION_FINDINSESSION_BLURB);
    public final DelegatingAction findNextInSessionAction = new DelegatingAction(Strings_.ACTION_FINDNEXTINSESSION_NAME, Strings_.ACTION_FINDNEXTINSESSION_BLURB);
    public final DelegatingAction findPreviousInSessionAction = new DelegatingAction(Strings_.ACTION_FINDPREVIOUSINSESSION_NAME, Strings_.ACTION_FINDPREVIOUSINSESSION_BLURB);
    /**
     * The three plain find actions take only a name key, unlike the session find actions above,
     * which also have blurbs.
     */
    public final DelegatingAction findAction = new DelegatingAction(Strings_.ACTION_FIND_NAME);
    public final DelegatingAction findNextAction = new DelegatingAction(Strings_.ACTION_FINDNEXT_NAME);
    public final DelegatingAction findPreviousAction = new DelegatingAction(Strings_.ACTION_FINDPREVIOUS_NAME);
    public final DelegatingAction composeAction = new DelegatingAction(Strings_.ACTION_COMPOSE_NAME, Strings_.ACTION_COMPOSE_BLURB);
    public final DelegatingAction composeNewAction = new DelegatingAction(Strings_.ACTION_COMPOSENEW_NAME, Strings_.ACTION_COMPOSENEW_BLURB);
    public final DelegatingAction repeatAction = new DelegatingAction(Strings_.ACTION_REPEAT_NAME, Strings_.ACTION_REPEAT_BLURB);
    public final DelegatingAction advancedRepeatAction = new DelegatingAction(Strings_.ACTION_REPEATADVANCED_NAME, Strings_.ACTION_REPEATADVANCED_BLURB);
    public final DelegatingAction validateAction = new DelegatingAction(Strings_.ACTION_VALIDATE_NAME, Strings_.ACTION_VALIDATE_BLURB);
    public final DelegatingAction publishAction = new DelegatingAction(Strings_.ACTION_PUBLISH_NAME, Strings_.ACTION_PUBLISH_BLURB);

    /**
     * The menu title is resolved through BundleUtils once, when this object is constructed.
     */
    public final ViewMenu viewMenu = new ViewMenu(BundleUtils.getString(Strings_.MENU_VIEW_NAME));

    /**
     * Read only by applySwitcher to find the currently selected inner frame.
     */
    private final CharlesFrame mainFrame;

    public FrameActions(CharlesFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    /**
     * Keys are matched exactly and case-sensitively: "findNext" returns findNextAction, but
     * "findnext" falls to default and returns null. An unknown key returns null, so callers must
     * check the result. A null key throws NullPointerException, because a String switch calls
     * hashCode on it.
     */
    @Override
    public final DelegatingAction createAction(String action) {
        switch (action) {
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
            // The transaction keys carry longer names than their fields: "repeatTransactionAction"
            // yields repeatAction.
            case "repeatTransactionAction":
                return this.repeatAction;
            case "advancedRepeatTransactionAction":
                return this.advancedRepeatAction;
            case "validateTransactionAction":
                return this.validateAction;
            case "publishTransactionAction":
                return this.publishAction;
            default:
                return null;
        }
    }

    @Override
    public final ViewMenu createViewMenu(String id) {
        // Calling equals on the literal makes a null id return null instead of throwing; any id
        // other than "view" also returns null.
        if ("view".equals(id)) {
            return this.viewMenu;
        }

        return null;
    }

    @Override
    public final boolean applySwitcher(ActionSwitcher switcher) {
        // Compared by reference, not equals, so only the exact selected-frame object qualifies;
        // when nothing is selected, a null switcher would match.
        return switcher == this.mainFrame.getSelectedFrame();
    }

}
