/*
 * Shows, on the Swing thread, a message with the published Gist's web address. Unless quiet, it
 * passes a GistUrlResetListener that may remove the publish.gist.url preference.
 */
package com.solsavo.publish;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

import org.eclipse.egit.github.core.Gist;

final class GistLinkDialog implements Runnable {
	private boolean quiet;
	private CharlesContext context;
	private Gist gist;

	GistLinkDialog(GistPublishTask task, boolean quiet, CharlesContext context, Gist gist) {
		this.quiet = quiet;
		this.context = context;
		this.gist = gist;
	}

	@Override
	public final void run() {
		// In quiet mode no callback is passed, so the preference stays untouched.
		GistUrlResetListener callback = quiet ? null : new GistUrlResetListener(this, context);
		ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				"Gist published at " + gist.getHtmlUrl(), "Gist Published", JOptionPane.INFORMATION_MESSAGE, callback);
	}
}
