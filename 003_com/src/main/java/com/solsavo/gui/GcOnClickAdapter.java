/*
 * Mouse listener that asks the JVM for a garbage collection on every click; the frame is checked
 * for null but is not kept.
 */
package com.solsavo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

final class GcOnClickAdapter extends MouseAdapter {
    GcOnClickAdapter(CharlesFrame frame) {
        super();

        Objects.requireNonNull(frame);
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // System.gc is only a request, and the JVM may ignore it.
        System.gc();
    }
}
