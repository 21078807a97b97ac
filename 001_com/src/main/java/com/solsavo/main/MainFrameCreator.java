/*
 * Builds the main frame. It applies the configured font name and size to the look and feel, then
 * creates the frame from the context and stores it on Main.
 */
package com.solsavo.main;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.utils.UIUtils;

final class MainFrameCreator implements Runnable {

    private CharlesContext cc;
    private Main me;

    MainFrameCreator(Main me, CharlesContext cc) {
        this.me = me;
        this.cc = cc;
    }

    @Override
    public final void run() {
        UserInterfaceConfiguration s = cc.getConfiguration().getUserInterfaceConfiguration();
        // The look and feel is set before the frame is built, so the new components use it.
        UIUtils.setLookAndFeel(s.getFontName(), s.getFontSize());
        me.frame = new CharlesFrame(cc);
    }

}
