/*
 * A Runnable launched through its main method. It opens the file named by the first argument on
 * the Swing event thread, logs any IOException and reports it to the user, and then calls activate
 * on the context.
 */
package com.solsavo.windows;

import com.solsavo.CharlesContext;
import com.xk72.util.TextUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class WindowsDDEManager$Execute implements Runnable {

  private final String path;

  public static void main(final String[] args) {
    // Fails if args is empty, and only args[0] is read.
    SwingUtilities.invokeLater(new WindowsDDEManager$Execute(args[0]));
  }

  private WindowsDDEManager$Execute(final String path) {
    this.path = path;
  }

  @Override
  public void run() {
    try {
      // Activation below still runs after a failed open.
      CharlesContext.getInstance().getFileManager().open(new File(this.path));
    }
    catch(IOException e) {
      WindowsDDEManager.LOGGER.warn(e.toString(), e);
      CharlesContext.getInstance().error("Open Failed","Charles could not open this file due to the following error: " + TextUtils.describe(e));
    }

    CharlesContext.getInstance().activate();
  }
}
