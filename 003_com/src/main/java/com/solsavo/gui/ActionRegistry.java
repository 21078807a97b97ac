/*
 * Exposes a fixed set of frame commands as shared FrameAction objects and one view menu, all built
 * once when the registry is constructed. Callers look them up by string key through getAction and
 * getMenu, which return null for any key they do not know. The registry keeps a reference to the
 * owning CharlesFrame only so isFrameSelected can ask it which frame is currently selected.
 */
package com.solsavo.gui;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.actions.FrameAction;
import com.solsavo.gui.actions.FrameActionProvider;
import com.solsavo.gui.actions.FrameRef;
import com.solsavo.gui.menus.ViewMenu;

public class ActionRegistry implements FrameActionProvider {

	public final FrameAction structureAction = new FrameAction(Strings_.ACTION_STRUCTURE_NAME, Strings_.ACTION_STRUCTURE_BLURB);
	public final FrameAction sequenceAction = new FrameAction(Strings_.ACTION_SEQUENCE_NAME, Strings_.ACTION_SEQUENCE_BLURB);
	public final FrameAction clearAction = new FrameAction(Strings_.ACTION_CLEAR_NAME, Strings_.ACTION_CLEAR_BLURB);
	public final FrameAction saveAction = new FrameAction(Strings_.ACTION_SAVE_NAME, Strings_.ACTION_SAVE_BLURB);
	public final FrameAction saveAsAction = new FrameAction(Strings_.ACTION_SAVEAS_NAME, Strings_.ACTION_SAVEAS_BLURB);
	public final FrameAction exportAction = new FrameAction(Strings_.ACTION_EXPORT_NAME, Strings_.ACTION_EXPORT_BLURB);
	public final FrameAction closeAction = new FrameAction(Strings_.ACTION_CLOSE_NAME, Strings_.ACTION_CLOSE_BLURB);
	public final FrameAction findInSessionAction = new FrameAction(Strings_.ACTION_FINDINSESSION_NAME, Strings_.ACTION_FINDINSESSION_BLURB);
	public final FrameAction findNextInSessionAction = new FrameAction(Strings_.ACTION_FINDNEXTINSESSION_NAME, Strings_.ACTION_FINDNEXTINSESSION_BLURB);
	public final FrameAction findPreviousInSessionAction = new FrameAction(Strings_.ACTION_FINDPREVIOUSINSESSION_NAME, Strings_.ACTION_FINDPREVIOUSINSESSION_BLURB);

	/**
	 * Unlike the other actions, the three find actions are built from a name alone, with no blurb
	 * argument.
	 */
	public final FrameAction findAction = new FrameAction(Strings_.ACTION_FIND_NAME);
	public final FrameAction findNextAction = new FrameAction(Strings_.ACTION_FINDNEXT_NAME);
	public final FrameAction findPreviousAction = new FrameAction(Strings_.ACTION_FINDPREVIOUS_NAME);

	public final FrameAction composeAction = new FrameAction(Strings_.ACTION_COMPOSE_NAME, Strings_.ACTION_COMPOSE_BLURB);
	public final FrameAction composeNewAction = new FrameAction(Strings_.ACTION_COMPOSENEW_NAME, Strings_.ACTION_COMPOSENEW_BLURB);
	public final FrameAction repeatAction = new FrameAction(Strings_.ACTION_REPEAT_NAME, Strings_.ACTION_REPEAT_BLURB);
	public final FrameAction advancedRepeatAction = new FrameAction(Strings_.ACTION_REPEATADVANCED_NAME, Strings_.ACTION_REPEATADVANCED_BLURB);
	public final FrameAction validateAction = new FrameAction(Strings_.ACTION_VALIDATE_NAME, Strings_.ACTION_VALIDATE_BLURB);
	public final FrameAction publishAction = new FrameAction(Strings_.ACTION_PUBLISH_NAME, Strings_.ACTION_PUBLISH_BLURB);

	/**
	 * The menu label is looked up once when the registry is built and is passed in as a plain
	 * string.
	 */
	public final ViewMenu viewMenu = new ViewMenu(BundleUtils.getString(Strings_.MENU_VIEW_NAME));

	/**
	 * Used only by isFrameSelected.
	 */
	private final CharlesFrame frame;

	public ActionRegistry(CharlesFrame frame) {
		this.frame = frame;
	}

	@Override
	public final FrameAction getAction(String name) {
		// Keys are matched exactly and case-sensitively, and several differ from the field names,
		// e.g. "repeatTransactionAction" yields repeatAction. A null name makes the string switch
		// throw NullPointerException rather than reach default.
		switch (name) {
			case "structure": return structureAction;
			case "sequence": return sequenceAction;
			case "clear": return clearAction;
			case "save": return saveAction;
			case "saveas": return saveAsAction;
			case "export": return exportAction;
			case "close": return closeAction;
			case "findInSession": return findInSessionAction;
			case "findNextInSession": return findNextInSessionAction;
			case "findPreviousInSession": return findPreviousInSessionAction;
			case "find": return findAction;
			case "findNext": return findNextAction;
			case "findPrevious": return findPreviousAction;
			case "compose": return composeAction;
			case "composeNew": return composeNewAction;
			case "repeatTransactionAction": return repeatAction;
			case "advancedRepeatTransactionAction": return advancedRepeatAction;
			case "validateTransactionAction": return validateAction;
			case "publishTransactionAction": return publishAction;
			// Unknown keys give null, so callers must check the result before using it.
			default: return null;
		}
	}

	@Override
	public final ViewMenu getMenu(String name) {
		// Only the exact key "view" is recognised; any other name, including null, gives null.
		if ("view".equals(name))
			return viewMenu;
		return null;
	}

	@Override
	public final boolean isFrameSelected(FrameRef frameRef) {
		// This compares references, not equals, so only the very object returned by
		// getSelectedFrame counts, and a null frameRef matches when no frame is returned.
		if(frameRef == frame.getSelectedFrame()) {
			return true;
		}
		return false;
	}
}
