/*
 * Shows a dialog about a released version with three choices. Download opens either the stable or
 * the beta download page. Ignore adds a key built from the version to the ignored notifications
 * and saves the configuration. Not Yet does nothing.
 */
package com.solsavo;

import com.solsavo.bundle.BrowserLauncher;

final class UpdateNotifier implements Runnable {

	private String version;

	UpdateNotifier(String version) {
		this.version = version;
	}

	public final void run() {
		int choice = CharlesContext.getInstance().options("New Charles Proxy Version",
				"Charles v" + version + " has been released.\n" +
				"Would you like to go to the website to download it now?",
				"New Charles Proxy version available",
				1,
				new String[] {"Download", "Not Yet", "Ignore"},
				"Download");
		if (choice == 0) {
			// versions containing "b" are betas
			if (version.indexOf("b") == -1) {
				BrowserLauncher.openUrl("https://www.vendor.example/download/");
			} else {
				BrowserLauncher.openUrl("https://www.vendor.example/download/beta/");
			}
		} else if (choice == 2) {
			CharlesContext.getInstance().getConfiguration().getIgnoredNotifications().add("charles.update." + version);
			CharlesContext.getInstance().saveConfig();
		}
	}
}
