/*
 * Starts update checks on the background executor through UpdateFetchTask. The two static helpers
 * post their result to the Swing event thread.
 */
package com.solsavo;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpdateChecker {

    static final Logger LOG = LoggerFactory.getLogger("com.solsavo.UpdateChecker");

    public static void checkForUpdates(boolean interactive) {
        com.app.common.util.BackgroundExecutor.execute(new UpdateFetchTask(interactive));
    }

    static void showUpdateMessage(String checksum, boolean interactive) {
        // Interactive checks always show the message. Automatic ones show it only while the
        // setting "charles.update." followed by the checksum is not enabled.
        if (interactive || !CharlesContext.getInstance().getConfiguration().getSettings().isEnabled("charles.update." + checksum)) {
            SwingUtilities.invokeLater(new UpdateMessageTask(checksum));
        }
    }

    static void showLatestVersion(boolean interactive) {
        // Only interactive checks report that nothing newer exists.
        if (interactive) {
            SwingUtilities.invokeLater(new UpdateCheckTask());
        }
    }

}
