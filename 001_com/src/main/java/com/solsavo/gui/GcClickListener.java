/*
 * Requests a JVM garbage collection on every mouse click of the component it is attached to;
 * System.gc is only a hint.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GcClickListener extends MouseAdapter {
    private CharlesFrame frame;

    GcClickListener(CharlesFrame charlesFrame) {
        this.frame = charlesFrame;
    }

    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {
        System.gc();
    }
}
