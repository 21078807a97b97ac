/*
 * Entry point for version checks. checkForUpdates runs a VersionCheckTask on the background
 * executor. That task calls back showUpdateDialog or notifyUpToDate, which hand their UI work to
 * the Swing event thread.
 */
package com.solsavo;

import com.xk72.common.util.BackgroundExecutor;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpdateChecker {

  static final Logger LOG = LoggerFactory.getLogger("com.solsavo.UpdateChecker");

  public static void checkForUpdates(boolean interactive) {
    BackgroundExecutor.execute(new VersionCheckTask(interactive));
  }

  static void showUpdateDialog(String version, boolean interactive) {
    // A background check stays silent for a version whose warning the user has already dismissed,
    // keyed by that version string. An interactive check always shows the prompt.
    if (interactive || !CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isWarningDismissed("charles.update." + version))
      SwingUtilities.invokeLater(new NewVersionPrompt(version));
  }

  static void notifyUpToDate(boolean interactive) {
    // Only a check the user asked for reports that nothing is newer.
    if (interactive) {
      SwingUtilities.invokeLater(new UpToDateNotifier());
    }
  }

}
