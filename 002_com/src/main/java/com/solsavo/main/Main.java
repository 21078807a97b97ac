package com.solsavo.main;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesEULAFrame;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.SplashWindow;
import com.solsavo.gui.utils.EdtWatchdog;
import com.solsavo.gui.utils.UIUtils;

import java.util.List;

import javax.swing.SwingUtilities;

import lombok.extern.slf4j.Slf4j;

/**
 * Main is responsible for initializing GUI components in the appropriate sequence.
 * <p>
 * Charles can run with a GUI or without one (i.e., headless). When headless, most steps fall back
 * to the implementation of the base class.
 */
@Slf4j
public class Main extends com.solsavo.Main {

  /**
   * Set by FrameCreationTask on the event thread and never set when headless; ContextInitTask and
   * FrameStartupTask dereference it.
   */
  CharlesFrame frame;

  static {
    String[] sizeNames = {
        "Charles Small",
        "Charles Default",
        "Charles Medium",
        "Charles Large"
    };
  }

  /**
   * A RuntimeException from any boot step is logged and ends the process with status 1; other
   * throwables are not caught here.
   */
  public static void main(String[] args) {
    final Main main = new Main();
    try {
      main.boot(args);
    } catch (RuntimeException e) {
      log.error("Failed to start Charles", e);
      System.exit(1);
    }
  }

  /**
   * Create the context for GUI or headless mode.
   *
   * @return a {@link CharlesContext} whose type varies based on whether Charles is running in
   * headless mode.
   */
  @Override
  protected final CharlesContext createContext() {
    return headless ? super.createContext() : new CharlesGUIContext();
  }

  /**
   * Start the event thread watchdog and refresh the GUI context, unless headless.
   */
  @Override
  protected final void preInit() {
    if (!headless) {
      EdtWatchdog.start();
      CharlesGUIContext.getGUIContext().showSplash();
    } else {
      super.preInit();
    }
  }

  /**
   * Runs FrameCreationTask on the event dispatcher thread, unless headless.
   */
  @Override
  protected final void configure(CharlesContext context) {
    if (!headless) {
      UIUtils.runOnEventThread(new FrameCreationTask(this, context));
    } else {
      super.configure(context);
    }
  }

  /**
   * Schedule a GUI context update and continue the configuration on the AWT event dispatcher
   * thread, unless headless.
   *
   * @param context usually a {@link CharlesGUIContext}.
   * @see ContextInitTask
   */
  @Override
  protected final void applyConfiguration(CharlesContext context) {
    if (!headless) {
      CharlesGUIContext.getGUIContext().closeSplash();
      // ContextInitTask reads main.frame, so it relies on configure having already queued
      // FrameCreationTask on the event thread.
      SwingUtilities.invokeLater(new ContextInitTask(this, context));
    } else {
      super.applyConfiguration(context);
    }
  }

  /**
   * One more AWT event dispatcher thread trip to invoke the 'frame' instance startup routine,
   * unless we're headless.
   */
  @Override
  protected final void postStart(CharlesContext context) {
    // Base start-up work runs first; frame startup is then queued behind any earlier event thread
    // tasks.
    super.postStart(context);
    if (!headless) {
      SwingUtilities.invokeLater(new FrameStartupTask(this));
    }
  }

  /**
   * Show the registration status on the splash window from the event dispatcher thread and wait
   * briefly, unless headless.
   */
  @Override
  protected final void logRegistration() {
    if (!headless) {
      UIUtils.runOnEventThread(new RegistrationStatusTask(this));
      try {
        // Gives the splash window 500 ms to show the registration status before the base logging
        // runs.
        Thread.sleep(500L);
      } catch (InterruptedException ignored) {
        // don't care
      }
    }
    super.logRegistration();
  }

  /**
   * Show the shareware status on the splash window, unless... headless.
   */
  @Override
  protected final void showSharewareNag() {
    if (!headless) {
      SplashWindow splashWindow = CharlesGUIContext.getGUIContext().getSplashWindow();
      UIUtils.runOnEventThread(new SplashDelayTask(this, splashWindow));
      splashWindow.executeDelay();
    } else {
      super.showSharewareNag();
    }
  }

  /**
   * Spawn a new EULA window and put the main thread to sleep until it is agreed to; any other
   * answer exits, unless... headless.
   */
  @Override
  protected final void showEulaNotice() {
    if (!headless) {
      // Plain lock object; the calling thread waits on it until the agree action notifies it.
      final Object mainThread = new Object();
      UIUtils.runOnEventThread(() -> {
        final CharlesEULAFrame eulaFrame = new CharlesEULAFrame();
        eulaFrame.addActionListener(e -> {
          if (e.getActionCommand() == "agree") {
            CharlesContext.getInstance()
                .getConfiguration()
                .getStartupConfiguration()
                .setAcceptedEulaVersion("20240608");
            // The agreement is saved before the window closes and before the waiting thread is
            // released.
            CharlesContext.getInstance().saveConfig();
            eulaFrame.setVisible(false);
            eulaFrame.dispose();
            synchronized (mainThread) {
              mainThread.notifyAll();
            }
          } else {
            // Any action other than agree ends the process with status 0.
            System.exit(0);
          }
        });
        eulaFrame.setVisible(true);
      });

      // An interrupt while waiting exits with status 1 instead of continuing without an agreement.
      try {
        synchronized (mainThread) {
          mainThread.wait();
        }
      } catch (InterruptedException e) {
        System.exit(1);
      }
    } else {
      super.showEulaNotice();
    }
  }

  /**
   * Hand the files to the base implementation on the AWT event dispatcher thread.
   */
  @Override
  protected final void openFiles(CharlesContext context, List<String> fileNames) {
    // This override has no headless check, so files are always opened from the event thread.
    SwingUtilities.invokeLater(new ContextWithListTask(this, context, fileNames));
  }

  /**
   * Runs the base class configuration step, bypassing the override in this class.
   */
  void applyBaseConfiguration(CharlesContext context) {
    // Used by ContextInitTask; calling applyConfiguration there would re-enter the override and
    // queue another ContextInitTask.
    super.applyConfiguration(context);
  }

  /**
   * Runs the base class file opening, bypassing the override in this class.
   */
  void openFilesWithBase(CharlesContext context, List<String> fileNames) {
    // Used by ContextWithListTask; calling openFiles there would queue the same task again without
    // end.
    super.openFiles(context, fileNames);
  }

}
