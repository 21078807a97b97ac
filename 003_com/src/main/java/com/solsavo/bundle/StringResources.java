/*
 * Loads the string resources once and returns strings looked up by the key of a Strings_ constant.
 * The first call to loadBundle builds a MergedBundle from the base bundle com.solsavo.strings and,
 * when one exists, a bundle for the current platform, then caches it. Every later call to
 * getString2 reuses that cached bundle.
 */
package com.solsavo.bundle;

import com.solsavo.PlatformManager;
import com.solsavo.PlatformManager.Platform;
import com.solsavo.Strings_;
import com.github.kklisura.java.processing.annotations.PropertySourceConstants;
import com.github.kklisura.java.processing.annotations.PropertySourceConstants.Style;
import com.xk72.io.MergedBundle;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

@PropertySourceConstants(style = Style.ENUM, resourceName = "com/solsavo/strings.properties", className = "com.solsavo.Strings_")
@Slf4j(topic = "com.solsavo.utils.BundleUtils")
public final class StringResources {
	/**
	 * Null until the first loadBundle call, then holds the bundle that every later lookup reuses.
	 */
	private static MergedBundle cachedBundle;

	private static MergedBundle loadBundle() {
		if (cachedBundle == null) {
			ResourceBundle base = ResourceBundle.getBundle("com.solsavo.strings");
			MergedBundle baseBundle = new MergedBundle(base);
			try {
				// The platform is tested in the order mac, windows, linux, falling back to
				// unknown, so the bundle name always ends in a constant's name.
				Platform currentPlatform = PlatformManager.isMac() ? Platform.mac : (PlatformManager.isWindows() ? Platform.windows : (PlatformManager.isLinux() ? Platform.linux : Platform.unknown));
				// The name carries the platform suffix, e.g. "com.solsavo.strings_mac". If no
				// such bundle exists, getBundle throws MissingResourceException and the base
				// strings are used alone.
				ResourceBundle platformBundle = ResourceBundle.getBundle("com.solsavo.strings_" + currentPlatform.name());
				// Each platform key that is missing from the base bundle is logged as a warning,
				// but the check never stops the merge.
				Enumeration keys = platformBundle.getKeys();
				while (keys.hasMoreElements()) {
					String keyName = (String) keys.nextElement();
					if (!baseBundle.containsKey(keyName)) {
						log.warn("Found key in platform strings bundle that is not in base bundle: {}", keyName);
					}
				}
				Enumeration baseKeys = baseBundle.getKeys();
				while (baseKeys.hasMoreElements()) {
					String keyName = (String) baseKeys.nextElement();
					if (!(keyName.endsWith(".blurb") || keyName.endsWith(".help"))) {
					}
				}
				// This line is reached only when the platform bundle loaded; otherwise baseBundle
				// stays the base strings alone.
				baseBundle = new MergedBundle(baseBundle, platformBundle);
			} catch (MissingResourceException e) {
				log.debug("No platform-specific strings bundle found", e);
			}
			// The cache is stored even when there is no platform bundle, so the missing bundle is
			// looked up only once.
			cachedBundle = baseBundle;
		}
		return cachedBundle;
	}


	public static String getString2(Strings_ strings_) {
		MergedBundle bundle = loadBundle();
		return bundle.getString(strings_.getKey());
	}

}
