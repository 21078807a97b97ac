package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.SessionFileManager;
import com.solsavo.action.SessionAction;
import com.solsavo.config.Configuration;
import com.solsavo.gui.action.GUISessionAction;
import com.solsavo.gui.session.HighlightManager;
import com.solsavo.gui.session.SessionFilterModel;
import com.solsavo.gui.security.DefaultInteractivePasswordAuthenticator;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.security.PasswordAuthenticator;

import java.util.Objects;

import javax.swing.SwingUtilities;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharlesGUIContext extends CharlesContext {
    @Generated
    private static final Logger log = LoggerFactory.getLogger("com.solsavo.gui.CharlesGUIContext");
    SplashWindow splashWindow;
    HighlightManager sessionStore;
    SessionFilterModel focusStore;
    private final Object lock = new Object();

    public static CharlesGUIContext getInstance2() {
        return (CharlesGUIContext)instance;
    }

    public final void refreshAll() {
        UIUtils.runOnEventThread(new SplashCreateTask(this));
    }

    public final void scheduleUpdate() {
        SwingUtilities.invokeLater(new ResourceCloser(this));
    }

    @Override
    protected final void afterStart() {
        super.afterStart();
        Configuration configuration = this.getConfiguration();
        this.sessionStore = new HighlightManager();
        this.sessionStore.setConfiguration(configuration.getCategoryConfiguration());
        configuration.addPropertyChangeListener("categoryConfiguration", new CategoryConfigListener(this));
        this.focusStore = new SessionFilterModel();
        this.focusStore.setConfiguration(configuration.getFocusConfiguration().getEntries());
        configuration.addPropertyChangeListener("focusConfiguration", new TabDropListener(this));
    }

    @Override
    protected final SessionAction createProxyHandler() {
        return new GUISessionAction();
    }

    @Override
    public PasswordAuthenticator getPasswordAuthenticator() {
        return new DefaultInteractivePasswordAuthenticator();
    }

    @Override
    public void activate() {
        try {
            CharlesFrame.getInstance().bringToFront();
        } catch (NoCharlesFrameException e) {
            log.warn("No CharlesFrame found in activate()");
        }

    }

    @Override
    public void error(String title, String message, Throwable cause) {
        UIUtils.runOnEventThread(new ErrorDialogRunnable(this, message, cause, title));
    }

    @Override
    public void info(String title, String message) {
        UIUtils.runOnEventThread(new InfoDialogRunnable(this, message, title));
    }

    @Override
    public void status(String message) {
        super.status(message);
        this.trace(message);
    }

    @Override
    public void trace(String message) {
        SwingUtilities.invokeLater(new StatusUpdater(this, message));
    }

    @Override
    public int options(String title, String message, String text, int type, String[] choices, String defaultChoice) {
        // one dialog at a time; the task stores the chosen option in result[0]
        synchronized(this.lock) {
            int[] result = new int[1];
            UIUtils.runOnEventThread(new OptionDialogTask(this, text, result, message, title, type, choices, defaultChoice));
            return result[0];
        }
    }

    public final @NonNull HighlightManager getSessionStore() {
        return Objects.requireNonNull(this.sessionStore);
    }

    public final @NonNull SessionFilterModel getFocusStore() {
        return Objects.requireNonNull(this.focusStore);
    }

    @Override
    protected final @NonNull SessionFileManager createFileManager() {
        return new FileActionsMenu();
    }

    @Generated
    public final SplashWindow getSplashWindow() {
        return this.splashWindow;
    }
}
