// Stand-in for org.violetlib.vaquaclient.AppearanceSupport (VAquaClient, served by no registry):
// asks the served jSystemThemeDetector whether the system appearance is dark.
package org.violetlib.vaquaclient;

import com.jthemedetecor.OsThemeDetector;

public final class AppearanceSupport {

	private AppearanceSupport() {
	}

	/**
	 * Whether the effective system appearance is dark, or null when it cannot be told.
	 */
	public static Boolean isEffectiveAppearanceDark() {
		try {
			return OsThemeDetector.getDetector().isDark();
		} catch (RuntimeException | LinkageError e) {
			return null;
		}
	}
}
