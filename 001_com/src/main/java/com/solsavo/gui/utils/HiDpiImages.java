/*
 * Loads image resources, preferring higher-resolution variants when the default screen is scaled.
 * isHiDpi decides this once from the default screen's transform and caches the answer. loadImage
 * then tries an @2x resource beside the named one. loadHiDpiImage builds a multi-resolution image
 * from @1.25x, @1.5x and @2x variants of a URL.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.unsafe.ImageUtils;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jdt.annotation.Nullable;

public final class HiDpiImages {
   /**
    * Null until isHiDpi first runs; nothing here resets it, so later changes to the screen scale
    * are not seen.
    */
   private static Boolean hiDpiCache;

   public static boolean isHiDpi() {
      if (hiDpiCache != null) {
         return hiDpiCache;
      } else {
         double scaleX = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getDefaultScreenDevice()
            .getDefaultConfiguration()
            .getDefaultTransform()
            .getScaleX();
         // Any scale above 1, for example 1.25 or 2.0, counts as HiDPI; exactly 1.0 does not.
         hiDpiCache = (double)scaleX > 1.0;
         return hiDpiCache;
      }
   }

   public static Image loadImage(String path) {
      if (isHiDpi()) {
         String hiDpiPath = path;
         int lastSlash = path.lastIndexOf('/');
         int lastDot = hiDpiPath.lastIndexOf(".");
         if (lastDot == -1 || lastDot <= lastSlash) {
            hiDpiPath = path + "@2x";
         } else {
            hiDpiPath = hiDpiPath.substring(0, lastDot) + "@2x" + hiDpiPath.substring(lastDot);
         }

         URL imageURL = CharlesFrame.class.getResource(hiDpiPath);
         // A missing @2x resource falls through to the plain path below.
         if (imageURL != null) {
            return Toolkit.getDefaultToolkit().createImage(imageURL);
         }
      }

      URL imageURL = CharlesFrame.class.getResource(path);
      if (imageURL != null) {
         return Toolkit.getDefaultToolkit().createImage(imageURL);
      } else {
         // Null when neither resource exists.
         return null;
      }
   }

   public static @Nullable Image loadHiDpiImage(URL location) {
      if (location == null) {
         return null;
      } else if (isHiDpi()) {
         URL location125;
         URL location150;
         URL location200;

         try {
            location125 = new URL(location, appendScaleSuffix(location.getFile(), "1.25x"));
            location150 = new URL(location, appendScaleSuffix(location.getFile(), "1.5x"));
            location200 = new URL(location, appendScaleSuffix(location.getFile(), "2x"));
         } catch (MalformedURLException e) {
            location125 = null;
            location150 = null;
            location200 = null;
         }

         return ImageUtils.createMultiResolutionImage(location, location125, location150, location200);
      } else {
         return Toolkit.getDefaultToolkit().getImage(location);
      }
   }

   private static String appendScaleSuffix(String file, String scale) {
      // 46 is the character code of '.', so the suffix goes before the last dot, or at the end
      // when there is none.
      int dotIndex = file.lastIndexOf(46);
      if (dotIndex == -1) {
         return file + "@" + scale;
      } else {
         return file.substring(0, dotIndex) + "@" + scale + file.substring(dotIndex);
      }
   }
}
