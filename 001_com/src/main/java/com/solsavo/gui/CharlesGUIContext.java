/*
 * Extends the shared context with a GUI. Errors, info messages, status text and option prompts are
 * passed as tasks to the Swing event thread. At start it builds a highlight session and a focus
 * session from the configuration, and it registers listeners for later configuration changes. It
 * also supplies GUI versions of the default proxy tool, password authenticator and session file
 * manager. The splash window field is read by the dialog tasks, which hide it while a prompt is
 * open.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.SessionFileManager;
import com.solsavo.server.BaseAction;
import com.solsavo.config.Configuration;
import com.solsavo.gui.actions2.StopProxyAction;
import com.solsavo.gui.security.DefaultInteractivePasswordAuthenticator;
import com.solsavo.gui.session.ColorRuleSet;
import com.solsavo.gui.session.HighlightManager;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.security.PasswordAuthenticator;

import java.util.Objects;

import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
@SuppressWarnings("null")
public class CharlesGUIContext extends CharlesContext {
  @Getter
  SplashWindow splashWindow;
  HighlightManager categorySession;
  ColorRuleSet focusSession;

  private final Object optionsLock = new Object();

  /**
   * Casts the shared static instance, so this throws ClassCastException when the running context
   * is not this subclass.
   */
  public static CharlesGUIContext getInstance() {
    return (CharlesGUIContext) instance;
  }

  public final void postInit() {
    UIUtils.runOnEventThread(new SplashShowTask(this));
  }

  public final void runLater() {
    SwingUtilities.invokeLater(new SplashCloseTask(this));
  }

  @Override
  protected final void onStart() {
    // The superclass starts first, because the sessions below read configuration from
    // getConfiguration().
    super.onStart();
    final Configuration con = this.getConfiguration();
    categorySession = new HighlightManager();
    categorySession.setConfiguration(con.getCategoryConfiguration());
    // The listener is handed this context so a later change to categoryConfiguration can reach the
    // session built here; focusConfiguration below is wired the same way.
    con.addPropertyChangeListener("categoryConfiguration", new CategoryConfigListener(this));

    focusSession = new ColorRuleSet();
    focusSession.setConfig(con.getFocusConfiguration().getConfig());
    con.addPropertyChangeListener("focusConfiguration", new ConfigChangeListener(this));
  }

  @Override
  protected final BaseAction createDefaultProxyTool() {
    return new StopProxyAction();
  }

  @Override
  public PasswordAuthenticator getPasswordAuthenticator() {
    return new DefaultInteractivePasswordAuthenticator();
  }

  @Override
  public void activate() {
    try {
      // With no frame, activate only logs a warning and does nothing else.
      CharlesFrame.getInstance().bringToFront();
    } catch (NoCharlesFrameException e) {
      log.warn("No CharlesFrame found in activate()");
      return;
    }
  }

  @Override
  public void error(final String contactUsUrl, final String message, final Throwable throwable) {
    UIUtils.runOnEventThread(new ErrorDialogTask(this, message, throwable, contactUsUrl));
  }

  @Override
  public void info(final String contactUsUrl, final String msg) {
    UIUtils.runOnEventThread(new InfoDialogTask(this, msg, contactUsUrl));
  }

  @Override
  public void status(final String status) {
    super.status(status);
    // Status text goes to the superclass first and is then sent on to trace, which posts it to the
    // GUI.
    this.trace(status);
  }

  @Override
  public void trace(final String string) {
    // invokeLater queues the update and returns at once, so the status display may change after
    // this method has returned.
    SwingUtilities.invokeLater(new StatusUpdateTask(this, string));
  }

  @Override
  public int options(final String title, final String mainMessage, final String browserPrompt, final int type,
      final String[] options, final String defaultOption) {
    // The lock allows one prompt at a time; a second caller waits until the first has its answer.
    synchronized (optionsLock) {
      // the task stores the chosen option in result[0]
      final int[] result = new int[1];
      UIUtils.runOnEventThread(
          new OptionPaneTask(this, browserPrompt, result, mainMessage, title, type, options, defaultOption));
      // This is the user's choice only if the task ran before runOnEventThread returned; otherwise
      // it is the array's initial 0.
      return result[0];
    }
  }

  public final @NonNull HighlightManager getCategorySession() {
    // Throws NullPointerException if called before onStart has created the session; the same holds
    // for getFocusSession.
    return Objects.requireNonNull(categorySession);
  }

  public final @NonNull ColorRuleSet getFocusSession() {
    return Objects.requireNonNull(focusSession);
  }

  @Override
  protected final @NonNull SessionFileManager createFileManager() {
    return new CharlesGUIFileManager();
  }
}
