/*
 * Derives the fonts used for fixed-width display. loadConfiguredFont combines the user's
 * display-font settings with the look-and-feel font for a key prefix. loadFont then makes that
 * result monospaced through toMonospaced. scaleFont and fixSystemFont handle families starting
 * with .System, whose names scaleFont builds from the size.
 */
package com.solsavo.gui.utils;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class MonospacedFonts {
   /**
    * Fonts already monospaced are returned as is. A FontUIResource stays a FontUIResource, so
    * Swing still treats it as a look-and-feel default, and a .System. family maps to its
    * .Monospaced twin, for example .System.13 to .Monospaced.System.13. Any other font becomes the
    * logical Monospaced family with the same style and size.
    */
   public static Font toMonospaced(Font font) {
      return !"Monospaced".equals(font.getFamily()) && !font.getFamily().startsWith(".Monospaced.System.")
         ? (
            font instanceof FontUIResource
               ? (
                  font.getFamily().startsWith(".System.")
                     ? new FontUIResource(".Monospaced" + font.getFamily(), font.getStyle(), font.getSize())
                     : new FontUIResource("Monospaced", font.getStyle(), font.getSize())
               )
               : new Font("Monospaced", font.getStyle(), font.getSize())
         )
         : font;
   }

   /**
    * Only .System. families are replaced, and then with a plain Font of the matching .Monospaced
    * family; other fonts are left alone.
    */
   public static void fixSystemFont(Component component) {
      Font font;
      if ((font = component.getFont()).getFamily().startsWith(".System.")) {
         component.setFont(new Font(".Monospaced" + font.getFamily(), font.getStyle(), font.getSize()));
      }
   }

   public static Font loadConfiguredFont(String prefix) {
      UserInterfaceConfiguration fontSettings = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
      // For a prefix such as TextArea the key read is TextArea.font.
      Font uiFont = UIManager.getFont(prefix + ".font");
      String fontFamily;
      int style;
      int size;
      // A configured family other than Default wins, but it takes style and size from the UI font,
      // or plain size 11 when the key has no font.
      if (fontSettings.getDisplayFont() != null
         && !fontSettings.getDisplayFont().equals("Default")) {
         fontFamily = fontSettings.getDisplayFont();
         if (uiFont != null) {
            style = uiFont.getStyle();
            size = uiFont.getSize();
         } else {
            style = 0;
            size = 11;
         }
      } else if (uiFont != null) {
         fontFamily = uiFont.getFamily();
         style = uiFont.getStyle();
         size = uiFont.getSize();
      } else {
         fontFamily = Font.SANS_SERIF;
         style = 0;
         size = 11;
      }

      // A configured size overrides the size from every branch above.
      if (fontSettings.getDisplayFontSize() != null) {
         size = fontSettings.getDisplayFontSize();
      }

      return new Font(fontFamily, style, size);
   }

   public static Font loadFont(String prefix) {
      return toMonospaced(loadConfiguredFont(prefix));
   }

   public static int getFontHeight(JComponent component, Font font) {
      return component.getFontMetrics(font).getHeight();
   }

   /**
    * A .System family is renamed for its new size, so size 12 with factor 1.5 gives .System.18 at
    * size 18. A FontUIResource gets a rounded size, while a plain Font keeps the exact float from
    * deriveFont, so 12 times 1.1 stays 13.2.
    */
   public static Font scaleFont(Font font, float factor) {
      if (font.getFamily().startsWith(".System")) {
         int newSize = Math.round((float)font.getSize() * factor);
         return font instanceof FontUIResource
            ? new FontUIResource(".System." + newSize, font.getStyle(), newSize)
            : new Font(".System." + newSize, font.getStyle(), newSize);
      } else {
         return font instanceof FontUIResource
            ? new FontUIResource(font.getFamily(), font.getStyle(), Math.round((float)font.getSize() * factor))
            : font.deriveFont(font.getSize() * factor);
      }
   }
}
