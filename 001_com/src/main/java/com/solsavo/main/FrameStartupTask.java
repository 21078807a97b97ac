/*
 * Calls startup on Main's frame, so MainFrameCreator must already have set that frame.
 */
package com.solsavo.main;

final class FrameStartupTask implements Runnable {

    private Main me;

    FrameStartupTask(Main me) {
        this.me = me;
    }

    @Override
    public final void run() {
        me.frame.startup();
    }

}
