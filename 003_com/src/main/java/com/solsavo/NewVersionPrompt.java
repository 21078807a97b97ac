/*
 * Asks the user whether to download a newly released version and acts on the chosen button when
 * run.
 */
package com.solsavo;

import com.solsavo.bundle.BrowserLauncher;

final class NewVersionPrompt implements Runnable {
	private String version;

	NewVersionPrompt(String version) {
		this.version = version;
	}

	@Override
	public final void run() {
		int choice;
		// choice is the index of the button picked: 0 Download, 1 Not Yet, 2 Ignore. Any other
		// value does nothing.
		if ((choice = CharlesContext.getInstance().options("New Charles Proxy Version", "Charles v" + this.version + " has been released.\nWould you like to go to the website to download it now?", "New Charles Proxy version available", 1, new String[]{"Download", "Not Yet", "Ignore"}, "Download")) == 0) {
			// A version containing b, such as 5.0b2, opens the beta download page.
			if (this.version.indexOf("b") == -1) {
				BrowserLauncher.openUrl("https://www.proxy-app.example/download/");
				return;
			}

			BrowserLauncher.openUrl("https://www.proxy-app.example/download/beta/");
			return;
		}

		if (choice == 2) {
			// The key includes the version, so only this release is silenced.
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().dismissWarning("charles.update." + this.version);
			CharlesContext.getInstance().saveConfig();
		}

	}
}
