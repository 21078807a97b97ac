/*
 * Derives fonts from look-and-feel defaults and the user interface configuration, and converts or
 * scales them while keeping FontUIResource and the .System. families intact.
 */
package com.solsavo.gui.utils;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class FontUtils {

	public static Font toMonospaced(Font f) {
		// Fonts that are already monospaced, including converted system fonts, come back
		// unchanged.
		if ("Monospaced".equals(f.getFamily())
				|| f.getFamily().startsWith(".Monospaced.System.")) {
			return f;
		}
		else if (f instanceof FontUIResource) {
			if (f.getFamily().startsWith(".System.")) {
				return new FontUIResource(".Monospaced" + f.getFamily(), f.getStyle(), f.getSize());
			}
			return new FontUIResource("Monospaced", f.getStyle(), f.getSize());
		}
		else {
			return new Font("Monospaced", f.getStyle(), f.getSize());
		}
	}

	public static void monospaceComponent(Component c) {
		Font f = c.getFont();
		if (f.getFamily().startsWith(".System.")) {
			c.setFont(new Font(".Monospaced" + f.getFamily(), f.getStyle(), f.getSize()));
		}
	}

	public static Font getConfiguredFont(String relativeCorePrefsKey) {
		UserInterfaceConfiguration uiConfig = CharlesContext.getInstance().getConfiguration()
				.getUserInterfaceConfiguration();

		String configuredFontFamily = null;
		int fontStyle = Font.PLAIN;
		int fontSize = 11;

		Font uiFont = UIManager.getFont(relativeCorePrefsKey + ".font");

		// A configured family other than Default wins but borrows style and size from the
		// look-and-feel font; otherwise that font is used whole, with SansSerif plain 11 as last
		// fallback. A configured size overrides all: UI font bold 13 plus configured size 15 gives
		// bold 15.
		if (uiConfig.getDisplayFont() != null && !uiConfig.getDisplayFont().equals("Default")) {
			configuredFontFamily = uiConfig.getDisplayFont();
			if (uiFont != null) {
				fontStyle = uiFont.getStyle();
				fontSize = uiFont.getSize();
			}
		}
		else {
			if (uiFont != null) {
				configuredFontFamily = uiFont.getFamily();
				fontStyle = uiFont.getStyle();
				fontSize = uiFont.getSize();
			}
			else {
				configuredFontFamily = Font.SANS_SERIF;
			}
		}

		if (uiConfig.getDisplayFontSize() != null) {
			fontSize = uiConfig.getDisplayFontSize();
		}
		return new Font(configuredFontFamily, fontStyle, fontSize);
	}

	public static Font getMonospacedFont(String relativeCorePrefsKey) {
		return toMonospaced(getConfiguredFont(relativeCorePrefsKey));
	}

	public static int getFontHeight(JComponent component, Font font) {
		return component.getFontMetrics(font).getHeight();
	}

	public static Font scaleFont(Font font, float scaleFactor) {
		if (font.getFamily().startsWith(".System")) {
			// System fonts carry the size in the family name: size 12 scaled by 1.5 gives 18 and
			// family .System.18.
			int newFontSize = Math.round(font.getSize() * scaleFactor);
			if (font instanceof FontUIResource) {
				return new FontUIResource(".System." + newFontSize, font.getStyle(), newFontSize);
			}
			else {
				return new Font(".System." + newFontSize, font.getStyle(), newFontSize);
			}
		}
		else if (font instanceof FontUIResource) {
			return new FontUIResource(font.getFamily(), font.getStyle(),
					Math.round(font.getSize() * scaleFactor));
		}
		else {
			// Only this branch keeps a fractional size: 12 times 1.1 stays 13.2 rather than
			// rounding to 13.
			return font.deriveFont(font.getSize() * scaleFactor);
		}
	}

}
