/*
 * Requests a JVM garbage collection on every mouse click on the component it is attached to; the
 * frame argument is only null-checked.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

final class GcClickListener extends MouseAdapter {
    GcClickListener(CharlesFrame frame) {
        Objects.requireNonNull(frame);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        System.gc();
    }
}
