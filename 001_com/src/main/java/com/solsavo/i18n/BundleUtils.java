/*
 * Looks up UI strings by Strings_ enum key from one merged bundle that is built on first use and
 * cached. The bundle starts from the base strings and, when one exists, adds a bundle for the
 * running OS. Keys found only in the platform bundle are logged as warnings. A missing platform
 * bundle is logged at debug level, and the base bundle is then used alone.
 */
package com.solsavo.i18n;

import com.solsavo.PlatformManager;
import com.solsavo.PlatformManager.Platform;
import com.solsavo.Strings_;
import com.github.kklisura.java.processing.annotations.PropertySourceConstants;
import com.github.kklisura.java.processing.annotations.PropertySourceConstants.Style;
import com.xk72.io.MergedBundle;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PropertySourceConstants(
   resourceName = "com/solsavo/strings.properties",
   className = "com.solsavo.Strings_",
   style = Style.ENUM
)
public final class BundleUtils {
   private static final Logger logger = LoggerFactory.getLogger("com.solsavo.utils.BundleUtils");
   /**
    * Null until the first getBundle call, then holds the result for every later lookup.
    */
   private static MergedBundle bundle;

   private static MergedBundle getBundle() {
      if (bundle == null) {
         // The base bundle sits outside the try, so if it is missing, its MissingResourceException
         // propagates to the caller.
         MergedBundle localBundle = new MergedBundle(ResourceBundle.getBundle("com.solsavo.strings"));

         try {
            // Tests mac, then windows, then linux, and maps any other OS to Platform.unknown.
            Platform platform = PlatformManager.isMac() ? Platform.mac
                  : PlatformManager.isWindows() ? Platform.windows
                  : PlatformManager.isLinux() ? Platform.linux : Platform.unknown;
            // The suffix is the enum name, e.g. Platform.mac gives "com.solsavo.strings_mac".
            ResourceBundle platformBundle = ResourceBundle.getBundle("com.solsavo.strings_" + platform.name());
            // ResourceBundle keys are Strings, so the casts below cannot fail.
            Enumeration keys = platformBundle.getKeys();

            while(keys.hasMoreElements()) {
               String platformKey = (String)keys.nextElement();
               // Platform keys are expected to refine existing base keys; extra keys are reported
               // but still merged.
               if (!localBundle.containsKey(platformKey)) {
                  logger.warn("Found key in platform strings bundle that is not in base bundle: {}", platformKey);
               }
            }

            keys = localBundle.getKeys();

            while(keys.hasMoreElements()) {
               String baseKey = (String)keys.nextElement();
               if (!baseKey.endsWith(".blurb") && !baseKey.endsWith(".help")) {
               }
            }

            localBundle = new MergedBundle(localBundle, platformBundle);
         } catch (MissingResourceException e) {
            logger.debug("No platform-specific strings bundle found", e);
         }

         bundle = localBundle;
      }

      return bundle;
   }

   public static String getString(Strings_ string) {
      return getBundle().getString(string.getKey());
   }
}
