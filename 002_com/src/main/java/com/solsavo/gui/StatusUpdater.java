package com.solsavo.gui;

import java.util.Objects;

final class StatusUpdater implements Runnable {

    private String text;
    private CharlesGUIContext owner;

    StatusUpdater(CharlesGUIContext owner, String text) {
        super();

        this.text = text;

        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Status goes to the splash window while it exists, otherwise to the main frame.
        if(owner.splashWindow != null) {
            owner.splashWindow.showStatus(text);
        } else {
            CharlesFrame.getInstance().status(text);
        }
    }

}
