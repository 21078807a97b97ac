package com.solsavo.gui;

import com.solsavo.macos.WindowVisibilityListener;

import java.awt.MenuItem;

/**
 * The label always offers the opposite of the window's current visibility.
 */
final class TrayLabelListener implements WindowVisibilityListener {

    private MenuItem item;

    TrayLabelListener(MenuItem item) {
        super();

        this.item = item;
    }

    @Override
    public final void onShown() {
        item.setLabel("Hide Charles");
    }

    @Override
    public final void onHidden() {
        item.setLabel("Show Charles");
    }

}
