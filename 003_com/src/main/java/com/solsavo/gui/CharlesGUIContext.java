package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.SessionFileImporter;
import com.solsavo.config.Configuration;
import com.solsavo.gui.security.DefaultInteractivePasswordAuthenticator;
import com.solsavo.gui.session.HighlightManager;
import com.solsavo.gui.session.SessionConfiguration;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.security.PasswordAuthenticator;

import java.util.Objects;

import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

/**
 * This is a CharlesContext subclass which provides the GUI implementations of the methods.
 */
@Slf4j
public
class CharlesGUIContext
        extends CharlesContext
{
  /**
   * Returns the GUI context - not the superclass version.
   *
   * @return the context
   */
  public static CharlesGUIContext getGUIContext()
  {
    // The cast assumes the shared instance was created as a CharlesGUIContext; otherwise it throws
    // ClassCastException.
    return (CharlesGUIContext) instance;
  }

  /**
   * Shows the splash window on the event thread.
   */
    public
  final void showSplash()
  {
    UIUtils.runOnEventThread(new SplashWindowCreator(this));
  }

  /**
   * Closes the splash screen if it is present.
   */
    public final void closeSplash() {
      // Always queued with invokeLater, even when called on the event thread, so it runs after
      // work already queued there.
      SwingUtilities.invokeLater(new SplashWindowCloser(this));
    }

  /**
   * Sets up the highlight manager and session configuration from the configuration
   * and keeps them updated on configuration changes.
   */
  @Override
    protected final void onStartup()
  {
    // Base startup runs first; the configuration used below is read only after it.
    super.onStartup();

    Configuration configuration = getConfiguration();
    // Both objects are created here, so their getters throw NullPointerException if called before
    // onStartup.
    highlightManager = new HighlightManager();
    highlightManager.setConfiguration(configuration.getCategoryConfiguration());
    CategoryConfigListener lstr = new CategoryConfigListener(this);
    // The listeners refresh the highlight manager and session configuration when these
    // configuration properties change.
    configuration.addPropertyChangeListener("categoryConfiguration", lstr);
    sessionConfiguration = new SessionConfiguration();
    sessionConfiguration.setConfiguration(configuration.getFocusConfiguration().getHosts());
    configuration.addPropertyChangeListener("focusConfiguration", new ProxyConfigListener(this));
  }

  /**
   * Returns a PasswordAuthenticator appropriate for the current environment.
   */
  @Override
  public
  com.solsavo.security.PasswordAuthenticator getPasswordAuthenticator()
  {
    return new DefaultInteractivePasswordAuthenticator();
  }

  /**
   * Activates the app.  For the purposes of this implementation, charles
   * is just brought to the front.
   */
  @Override
  public
  void activate()
  {
    // With no main frame, activate only logs a warning.
    try {
      CharlesFrame.getInstance().bringToFront();
    } catch (NoCharlesFrameException e) {
        log.warn("No CharlesFrame found in activate()");
    }
  }

  /**
   * Shows an error dialog on the event thread.
   */
  @Override
  public
  void error(String header, String message, Throwable t)
  {
    UIUtils.runOnEventThread(new ErrorDialogRunnable(this, message, t, header));
  }

  /**
   * {@inheritDoc}
   * Displays an alert with the desired message. 
   */
  @Override
  public
  void info(String title, String message)
  {
    UIUtils.runOnEventThread(new InfoDialogRunnable(this, message, title));
  }

  /**
   * Outputs the desired status message.
   */
  @Override
  public
  void status(String statusMessage)
  {
    // Every status message is also passed to trace.
    super.status(statusMessage);

    trace(statusMessage);
  }

  /**
   * Outputs the desired status message.
   */
  @Override
  public
  void trace(String statusMessage)
  {
    // Always queued, so trace returns before the message is shown.
    SwingUtilities.invokeLater(new StatusRunnable(this, statusMessage));
  }

  /**
   * A simple blocking options dialog which displays an option pane
   */
  @Override
  public
  int options(String title, String message, String detailedMessage, int optionType, String[] options, String initialValue)
  {
    // Callers are serialised so only one options dialog is pending at a time. The task writes its
    // result into the one-element array.
    synchronized (lock)
    {
      int[] holder = new int[1];

      UIUtils.runOnEventThread(new OptionDialogTask(this, detailedMessage, holder, message, title, optionType, options, initialValue));

      // Read after runOnEventThread returns; it stays 0 unless the task has already stored a
      // value.
      return holder[0];
    }
  }

  /**
   * Used only by options.
   */
  private final Object lock = new Object();

  /**
   * Obtains the HighlightManager instance for the context.
   * @return {@link HighlightManager}
   */
  public final @NonNull HighlightManager getHighlightManager()
  {
    // Null until onStartup has run.
    return Objects.requireNonNull(highlightManager);
  }
  /**
   * Defines the {@link HighlightManager}.
   */
  HighlightManager highlightManager;

  /**
   * Obtains the {@link SessionConfiguration} for the context.
   * @return SessionConfiguration
   */
  public final @NonNull SessionConfiguration getSessionConfiguration()
  {
    return Objects.requireNonNull(sessionConfiguration);
  }
  /**
   * Defines the {@link SessionConfiguration}.
   */
  com.solsavo.gui.session.SessionConfiguration sessionConfiguration;

  /**
   * Uses FileManagerActions to create the file manager.
   */
  @Override
  protected
  final @NonNull SessionFileImporter createFileManager()
  {
    return new FileManagerActions();
  }

  /**
   * Defines the splash window.
   */
  @Getter
  SplashWindow splashWindow;

}
