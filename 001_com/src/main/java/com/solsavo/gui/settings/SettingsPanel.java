package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.FormUtils;

import java.awt.Frame;

import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
public abstract class SettingsPanel extends JPanel {
	protected CharlesContext ctx;
	@Getter
	private final String title;
	@Getter @Setter
	private String help;
	@Getter @Setter
	private boolean fills = true;

	/**
	 * Creates a new SettingsPanel with the given title.
	 * @param title the title of the settings panel
	 */
	public SettingsPanel(String title) {
		this.title = title;
		// Set before any subclass constructor body runs, so subclasses can use ctx right after
		// super().
		this.ctx = CharlesContext.getInstance();
		// Subclasses may replace this layout; StartupSettingsPanel switches to a centered one
		// before adding components.
		setLayout(FormUtils.createWideLayout());
	}

	/**
	 * Overrideable <code>init()</code> method.
	 */
	protected void init() { }

	/**
	 * Opens a dialog for testing this settings panel.
	 */
	protected final void test() {
		SettingsDialog dialog = new SettingsDialog((Frame) null, "", this);
		dialog.setVisible(true);
		dialog.addWindowListener(new ExitOnCloseAdapter(this));
	}	

	/**
	 * Called before settings are updated. Default implementation does nothing.
	 */
	public boolean preSave() throws SettingsException {
		// Overrides validate input here and throw SettingsException naming the bad field, as
		// ThrottleSettingsPanel does.
		return true;
	}

	/**
	 * Updates the settings.
	 */
	public abstract boolean save();

	/**
	 * Helper to signal a preferences validation error.
	 * @param field the field that was invalid.
	 * @param number the value to parse.
	 */
	protected int prefToInt(String field, String number)
		throws SettingsException { return prefToInt(field, number, Integer.MIN_VALUE, Integer.MAX_VALUE); };
	
	/**
	 * Helper to signal a preferences validation error.
	 * @param field the field that was invalid.
	 * @param number the value to parse.
	 */
	protected int prefToInt(String field, String number, int min, int max)
		throws SettingsException {
		try {
			int value;
			// An empty string comes back from prefToIntSafe as -1 and is reported as missing.
			// Bounds are inclusive: with min 1, "0" fails and "1" passes.
			if((value = prefToIntSafe(number)) == -1 && number.length() == 0) {
				throw new SettingsException(field, "Please enter a number.");
			} else if(value < min) {
				throw new SettingsException(field, "Please enter a number larger than or equal to " + min);
			} else if(value > max) {
				throw new SettingsException(field, "Please enter a number smaller than or equal to " + max);
			}
			return value;
		} catch(NumberFormatException e) {
			throw new SettingsException(field, "Please enter a valid whole number.");
		}
	}

	/**
	 * Helper to signal a preferences validation error.
	 * @param field the field that was invalid.
	 * @param number the value to parse.
	 */
	protected double prefToDouble(String field, String number)
		throws SettingsException { return prefToDouble(field, number, false); };
		
	/**
	 * Helper to signal a preferences validation error.
	 * @param field the field that was invalid.
	 * @param number the value to parse.
	 */
	protected double prefToDouble(String field, String number, boolean nonEmpty)
		throws SettingsException {
		try {
			double value;
			if((value = prefToDoubleSafe(number)) == -1 && nonEmpty && number.length() == 0) {
				throw new SettingsException(field, "Please enter a number.");
			}
			return value;
		} catch(NumberFormatException e) {
			throw new SettingsException(field, "Please enter a valid number.");
		}
	}

	/**
	 * Parse the given string to an int, returning -1 if the string is empty.
	 */
	protected int prefToIntSafe(String value) {
		// A null value throws NullPointerException here. Only the empty string gives -1.
		if(value.length() > 0) {
			return Integer.parseInt(value);
		} else {
			return -1;
		}
	}

	/**
	 * Parse the given string to a double, returning -1 if the string is empty.
	 */
	protected double prefToDoubleSafe(String value) {
		if(value.length() > 0) {
			return Double.parseDouble(value);
		} else {
			return -1;
		}
	}
}
