/*
 * Entry point that adds a Swing front end to the base launcher. Each startup hook checks headless
 * and either defers to the base class or does GUI work, mostly on the event thread. Frame
 * creation, initialization, frame startup and argument handling are small Runnable tasks. They
 * share the package-private frame field and reach the base hooks through superInitializeContext
 * and superHandleStartupArgs. The EULA step blocks its caller until the user agrees or the process
 * exits.
 */
package com.solsavo.main;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.SplashWindow;
import com.solsavo.gui.utils.EdtWatchdog;
import com.solsavo.gui.utils.UIUtils;

import java.util.List;

import javax.swing.SwingUtilities;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Main extends com.solsavo.Main {
    /**
     * Assigned only by FrameCreator and read by StartupTask and FrameStartupTask; it stays null
     * until FrameCreator has run.
     */
    CharlesFrame frame;

    static {
        String[] sizeNames = {"Charles Small", "Charles Default", "Charles Medium", "Charles Large"};
    }

    public static void main(String[] args) {
        Main main = new Main();
        try {
            // A RuntimeException escaping start is logged and ends the process with status 1;
            // other throwables are not caught here.
            main.start(args);
        }
        catch (RuntimeException ex) {
            log.error("Failed to start Charles", ex);
            System.exit(1);
        }
    }

    @Override
    protected final CharlesContext createContext() {
        // GUI mode needs a CharlesGUIContext because FrameCreator casts the context to it and the
        // hooks below fetch it through getGUIContext.
        return headless ? super.createContext() : new CharlesGUIContext();
    }

    @Override
    protected final void prepareStartup() {
        if (!headless) {
            EdtWatchdog.start();
            CharlesGUIContext.getGUIContext().prepareStartup();
        }
        else {
            super.prepareStartup();
        }
    }

    @Override
    protected final void createFrame(CharlesContext context) {
        if (!headless) {
            UIUtils.runOnEventThread(new FrameCreator(this, context));
        }
        else {
            super.createFrame(context);
        }
    }

    @Override
    protected final void initializeContext(CharlesContext context) {
        if (!headless) {
            CharlesGUIContext.getGUIContext().beforeContextInit();
            // StartupTask does the GUI part later on the event thread and ends by calling the base
            // initializeContext, so this method returns before initialization has run.
            SwingUtilities.invokeLater(new StartupTask(this, context));
        }
        else {
            super.initializeContext(context);
        }
    }

    @Override
    protected final void onContextReady(CharlesContext context) {
        super.onContextReady(context);
        if (!headless) {
            // invokeLater runs tasks in FIFO order, so a StartupTask queued earlier initializes
            // the frame before FrameStartupTask calls startup.
            SwingUtilities.invokeLater(new FrameStartupTask(this));
        }
    }

    @Override
    protected final void showRegistrationSplash() {
        if (!headless) {
            // The half-second sleep lets the event thread show the status before the base splash
            // logic continues; an interrupt just ends the wait early.
            UIUtils.runOnEventThread(new RegistrationStatusTask(this));
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException ex) {
            }
        }
        super.showRegistrationSplash();
    }

    @Override
    protected final void showSplashWindow() {
        if (!headless) {
            SplashWindow splash = CharlesGUIContext.getGUIContext().getSplashWindow();
            // The task shows the shareware status and sets a delay of 10. executeDelay is then
            // called on this thread, and the base showSplashWindow is skipped in GUI mode.
            UIUtils.runOnEventThread(new SplashDelayTask(this, splash));
            splash.executeDelay();
            return;
        }
        super.showSplashWindow();
    }

    @Override
    protected final void showEula() {
        if (headless) {
            super.showEula();
        }
        else {
            // lockCopy refers to the same object as lock; the listener notifies it once the user
            // agrees.
            final Object lock = new Object();
            final Object lockCopy = lock;
            UIUtils.runOnEventThread(() -> {
                final com.solsavo.gui.CharlesEULAFrame frame = new com.solsavo.gui.CharlesEULAFrame();
                frame.addActionListener(event -> {
                    // Any command other than agree exits the process with status 0.
                    boolean agree = event.getActionCommand() == "agree";
                    if (agree) {
                        // Agreeing records the accepted EULA version and saves the configuration,
                        // then closes the window and wakes the waiting thread.
                        CharlesContext.getInstance().getConfiguration().getEulaConfiguration().setAcceptedVersion("20240608");
                        CharlesContext.getInstance().saveConfig();
                        frame.setVisible(false);
                        frame.dispose();
                        synchronized (lockCopy) {
                            lockCopy.notifyAll();
                        }
                    } else {
                        System.exit(0);
                    }
                });
                frame.setVisible(true);
            });
            // The calling thread blocks here until notifyAll; an interrupt exits the process with
            // status 1.
            synchronized (lock) {
                try {
                    lock.wait();
                }
                catch (InterruptedException e) {
                    System.exit(1);
                }
            }
        }
    }

    @Override
    protected final void handleStartupArgs(CharlesContext context, List<String> startupArgs) {
        // Opening the startup files is always deferred to the event thread through OpenFilesTask,
        // even in headless mode.
        SwingUtilities.invokeLater(new OpenFilesTask(this, context, startupArgs));
    }

    // Lets the event-thread tasks run the base implementation instead of this override.
    void superInitializeContext(CharlesContext context) {
        super.initializeContext(context);
    }

    void superHandleStartupArgs(CharlesContext context, List startupArgs) {
        super.handleStartupArgs(context, startupArgs);
    }
}
