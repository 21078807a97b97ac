/*
 * Removes the publish.gist.url preference when the Gist link message is confirmed with a true
 * flag, so later publishes show the link dialog again.
 */
package com.solsavo.publish;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.OptionCallback;

final class GistUrlResetListener implements OptionCallback {
	private CharlesContext context;

	GistUrlResetListener(GistLinkDialog dialog, CharlesContext context) {
		this.context = context;
	}

	@Override
	public final void onConfirm(boolean flag) {
		if (flag) {
			context.getConfiguration().getPreferences().remove("publish.gist.url");
		}
	}
}
