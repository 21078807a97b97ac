package com.solsavo.gui.actions;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.localization.Localizer;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Base action whose display name, and optionally tooltip, are resolved through Localizer from
 * string keys when the action is constructed.
 */
@SuppressWarnings("serial")
public abstract class CharlesAction extends AbstractAction {

	// make a no arg constructor available to subclasses
	public CharlesAction() {
		super();
	}
	
	/**
	 * Simple constructor that loads a localized name. 
	 *
	 * @param nameKey the key of the localized displayed name.
	 */
	public CharlesAction(Strings_ nameKey) {
		super(BundleUtils.getString(nameKey));
	}
	
	/**
	 * Simple constructor that loads a localized displayed name and an icon to
	 * associated with the action.
	 *
	 * @param nameKey the key of the localized displayed name.
	 * @param icon the icon to associate with the action.
	 */
	public CharlesAction(Strings_ nameKey, Icon icon) {
		super(BundleUtils.getString(nameKey), icon);
	}

	/**
	 * The tooltip is stored under SHORT_DESCRIPTION, the key toolbars and menus read for tooltips.
	 */
	public CharlesAction(Strings_ nameKey, Icon icon,
			Strings_ tooltipKey) {
		super(BundleUtils.getString(nameKey), icon);
		putValue(SHORT_DESCRIPTION, BundleUtils.getString(tooltipKey));
	}
	
	public CharlesAction(Strings_ nameKey, Strings_ tooltipKey) {
		super(BundleUtils.getString(nameKey));
		putValue(SHORT_DESCRIPTION, BundleUtils.getString(tooltipKey));
	}

	/**
	 * Unlike the key-based constructors, this tooltip is stored as given, without localization.
	 */
	public CharlesAction(Strings_ nameKey, String tooltip) {
		super(BundleUtils.getString(nameKey));
		putValue(SHORT_DESCRIPTION, tooltip);
	}
		
}
