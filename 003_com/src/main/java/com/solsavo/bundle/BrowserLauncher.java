package com.solsavo.bundle;

import com.solsavo.CharlesContext;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import lombok.extern.slf4j.Slf4j;

/**
 * Opens a web page in the user's browser. Where the platform offers no browser, the address is
 * shown to the user instead.
 */
@Slf4j
public final class BrowserLauncher {

	private BrowserLauncher() {
	}

	public static void openUrl(final String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (final IOException | URISyntaxException | UnsupportedOperationException e) {
			log.warn("Failed to open {} in the browser", url, e);
		}
		CharlesContext.getInstance().info("Open in Browser", "Please open " + url + " in your web browser.");
	}
}
