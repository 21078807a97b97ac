package com.solsavo.main;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesEULAFrame;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.SplashWindow;
import com.solsavo.gui.utils.UIUtils;

import java.util.List;

import javax.swing.SwingUtilities;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main extends com.solsavo.Main {

    @Generated private static final Logger logger2 = LoggerFactory.getLogger("com.solsavo.main.Main");

    static {

        String[] names = {"Charles Small", "Charles Default", "Charles Medium", "Charles Large"};

    }

    CharlesFrame frame;

    public static void main(String[] args) {
        Main main = new Main();
        try {
            main.run(args);
        } catch (RuntimeException ex) {
            logger2.error("Failed to start Charles", ex);
            System.exit(1);
        }
    }

    @Override
    protected final CharlesContext createContext() {
        if (!headless) {
            return new CharlesGUIContext();
        }
        return super.createContext();
    }

    @Override
    protected final void prepare() {
        if (!headless) {
            CharlesGUIContext.getInstance().postInit();
        } else {
            super.prepare();
        }
    }

    @Override
    protected final void onConfigured(CharlesContext context) {
        if (!headless) {
            UIUtils.runOnEventThread(new MainFrameCreator(this, context));
        } else {
            super.onConfigured(context);
        }
    }

    @Override
    protected final void applySettings(CharlesContext context) {
        if (!headless) {
            CharlesGUIContext.getInstance().runLater();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    frame.init();
                    context.getConfiguration().addPropertyChangeListener("userInterfaceConfiguration", new UserInterfaceConfigListener(this));
                    Main.super.applySettings(context);
                }
            });
        } else {
            super.applySettings(context);
        }
    }

    @Override
    protected final void onReady(CharlesContext context) {
        super.onReady(context);
        if (!headless) {
            SwingUtilities.invokeLater(new FrameStartupTask(this));
        }
    }

    @Override
    protected final void logRegistration() {
        if (!headless) {
            UIUtils.runOnEventThread(new RegistrationStatusTask(this));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        super.logRegistration();
    }

    @Override
    protected final void showSplash() {
        if (!headless) {
            SplashWindow splashWindow = CharlesGUIContext.getInstance().getSplashWindow();
            UIUtils.runOnEventThread(new SplashDelayTask(this, splashWindow));
            splashWindow.executeDelay();
        } else {
            super.showSplash();
        }
    }

    @Override
    protected final void showEula() {
        if (!headless) {
            Object lockRef = new Object();
            UIUtils.runOnEventThread(() -> {
                CharlesEULAFrame frame = new CharlesEULAFrame();
                CharlesEULAFrame frameRef = frame;
                frame.addActionListener(event -> {
                    if ("agree" == event.getActionCommand()) {
                        CharlesContext.getInstance().getConfiguration().getEulaConfiguration().setAcceptedVersion("20240608");
                        CharlesContext.getInstance().saveConfig();
                        frame.setVisible(false);
                        frame.dispose();
                        synchronized (lockRef) {
                            lockRef.notifyAll();
                        }
                    } else {
                        System.exit(0);
                    }
                });
                frameRef.setVisible(true);
            });
            // Block startup until the EULA has been accepted
            synchronized (lockRef) {
                try {
                    lockRef.wait();
                } catch (InterruptedException ex) {
                    System.exit(1);
                }
            }
        } else {
            super.showEula();
        }
    }

    @Override
    protected final void openFiles(CharlesContext context, List<String> paths) {
        SwingUtilities.invokeLater(() -> super.openFiles(context, paths));
    }
}
