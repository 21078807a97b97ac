/*
 * Derives display fonts: the user's configured family and size layered over look-and-feel fonts,
 * monospaced variants and scaled copies. Families that begin ".System." get their own handling,
 * with ".Monospaced" prefixed to the family instead of the family being replaced.
 */
package com.solsavo.gui.utils;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class MonospaceFonts {

    /**
     * Fonts that are already monospaced are returned unchanged. A ".System.X" family in a
     * FontUIResource becomes ".Monospaced.System.X", which the first check then accepts, so
     * repeated calls change nothing. FontUIResource results stay UIResources so a look-and-feel
     * change can still replace them. Style and size are kept.
     */
    public static Font toMonospace(Font font) {
        if (!"Monospaced".equals(font.getFamily()) && !font.getFamily().startsWith(".Monospaced.System.")) {
            if (font instanceof FontUIResource) {
                if (font.getFamily().startsWith(".System.")) {
                    return new FontUIResource(".Monospaced" + font.getFamily(), font.getStyle(), font.getSize());
                }
                return new FontUIResource("Monospaced", font.getStyle(), font.getSize());
            }
            return new Font("Monospaced", font.getStyle(), font.getSize());
        }
        return font;
    }

    /**
     * Expects the component to have a font. Families without the ".System." prefix are left alone.
     */
    public static void fixSystemFont(Component component) {
        Font font;
        if ((font = component.getFont()).getFamily().startsWith(".System.")) {
            component.setFont(new Font(".Monospaced" + font.getFamily(), font.getStyle(), font.getSize()));
        }
    }

    /**
     * Reads UIManager's key plus ".font", for example "Tree.font". A null or "Default" display
     * font keeps the UI font's family. Otherwise the configured family is used with the UI font's
     * style and size. Without a UI font, plain 11 point is the fallback. A configured size
     * overrides everything: a bold 13-point Dialog UI font with size 15 gives bold 15-point
     * Dialog.
     */
    public static Font fontForKey(String key) {
        UserInterfaceConfiguration uiConfig = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
        Font uiFont = UIManager.getFont(key + ".font");
        String fontFamily;
        int fontStyle;
        int fontSize;
        if (uiConfig.getDisplayFont() == null || uiConfig.getDisplayFont().equals("Default")) {
            if (uiFont != null) {
                fontFamily = uiFont.getFamily();
                fontStyle = uiFont.getStyle();
                fontSize = uiFont.getSize();
            } else {
                fontFamily = Font.SANS_SERIF;
                fontStyle = 0;
                fontSize = 11;
            }
        } else {
            fontFamily = uiConfig.getDisplayFont();
            if (uiFont != null) {
                fontStyle = uiFont.getStyle();
                fontSize = uiFont.getSize();
            } else {
                fontStyle = 0;
                fontSize = 11;
            }
        }

        if (uiConfig.getDisplayFontSize() != null) {
            fontSize = uiConfig.getDisplayFontSize();
        }
        return new Font(fontFamily, fontStyle, fontSize);
    }

    public static Font monospaceFontFor(String key) {
        return toMonospace(fontForKey(key));
    }

    public static int fontHeight(JComponent component, Font font) {
        return component.getFontMetrics(font).getHeight();
    }

    /**
     * Families starting ".System" get a family named after the new rounded size, so 12 × 1.5 gives
     * ".System.18". Other FontUIResources are rounded too, while plain fonts keep a fractional
     * size: 11 × 1.5 stays 16.5 through deriveFont but becomes 17 for a FontUIResource.
     */
    public static Font scaleFont(Font font, float scale) {
        if (font.getFamily().startsWith(".System")) {
            int fontSize = Math.round(font.getSize() * scale);
            if (font instanceof FontUIResource) {
                return new FontUIResource(".System." + fontSize, font.getStyle(), fontSize);
            }
            return new Font(".System." + fontSize, font.getStyle(), fontSize);
        }
        if (font instanceof FontUIResource) {
            return new FontUIResource(font.getFamily(), font.getStyle(), Math.round(font.getSize() * scale));
        }
        return font.deriveFont(font.getSize() * scale);
    }

}
