/*
 * Callback for the published dialog's option: when the option becomes true, it removes
 * publish.gist.url from the warnings seen, reaching the configuration through the dialog's
 * context.
 */
package com.solsavo.gist;

import com.solsavo.gui.lib.BooleanCallback;

/**
 * handles the option state of the Gist published dialog
 */
final class GistUrlOptionListener implements BooleanCallback {

  private GistPublishedDialog dialog;

  GistUrlOptionListener(GistPublishedDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onStateChanged(boolean value) {
    if (value) {
      dialog.context.getConfiguration().getUserInterfaceConfiguration().getWarningsSeen().remove("publish.gist.url");
    }
  }

}
