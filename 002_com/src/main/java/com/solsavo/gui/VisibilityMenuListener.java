package com.solsavo.gui;

import java.awt.MenuItem;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * The label always offers the opposite of the component's current visibility.
 */
final class VisibilityMenuListener extends ComponentAdapter {

    private MenuItem item;

    VisibilityMenuListener(MenuItem item) {
        super();

        this.item = item;
    }

    @Override
    public final void componentHidden(ComponentEvent event) {
        item.setLabel("Show Charles");
    }

    @Override
    public final void componentShown(ComponentEvent event) {
        item.setLabel("Hide Charles");
    }

}
