/*
 * Requests a garbage collection through System.gc whenever the component it is attached to is
 * clicked.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GcMouseListener extends MouseAdapter {
    private CharlesFrame frame;

    GcMouseListener(CharlesFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        System.gc();
    }
}
