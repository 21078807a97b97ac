/*
 * Event-thread task that builds the main frame. It first applies the look and feel with the
 * configured font name and size. It then stores the new frame in main.frame, where StartupTask and
 * FrameStartupTask read it.
 */
package com.solsavo.main;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.utils.UIUtils;

import java.util.Objects;

final class FrameCreator implements Runnable {
    FrameCreator(final Main main, final CharlesContext context) {
        this.context = context;
        Objects.requireNonNull(main);
        this.main = main;
    }

    @Override
    public final void run() {
        final UserInterfaceConfiguration conf = this.context.getConfiguration().getUserInterfaceConfiguration();
        // The look and feel is set before the frame is built, so its components are created with
        // the configured font.
        UIUtils.setLookAndFeel(conf.getFontName(), conf.getFontSize());
        // The cast needs a CharlesGUIContext, which createContext supplies when not headless.
        this.main.frame = new CharlesFrame((CharlesGUIContext) this.context);
    }

    private CharlesContext context;
    private Main main;
}
