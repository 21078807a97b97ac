/*
 * Keeps two scroll panes scrolled together by copying each bar's value to the matching bar of the
 * other pane. It must be added as an adjustment listener to every bar it should link.
 */
package com.solsavo.gui.utils;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

final class ScrollBarSynchronizer implements AdjustmentListener {

    private boolean syncing;
    private JScrollPane panel1;
    private JScrollPane panel2;

    ScrollBarSynchronizer(JScrollPane panel1, JScrollPane panel2) {
        this.panel1 = panel1;
        this.panel2 = panel2;
    }

    @Override
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        // setValue on the other bar fires its own event at once, which would call back here and
        // copy the value back again. The syncing flag makes that nested call do nothing.
        if (!syncing) {
            syncing = true;
            Object source;
            // Values are copied unscaled. If the other pane's range is smaller, that bar's model
            // clamps the value.
            if ((source = e.getSource()) == panel1.getVerticalScrollBar()) {
                panel2.getVerticalScrollBar().setValue(panel1.getVerticalScrollBar().getValue());
            } else if (source == panel2.getVerticalScrollBar()) {
                panel1.getVerticalScrollBar().setValue(panel2.getVerticalScrollBar().getValue());
            } else if (source == panel1.getHorizontalScrollBar()) {
                panel2.getHorizontalScrollBar().setValue(panel1.getHorizontalScrollBar().getValue());
            } else if (source == panel2.getHorizontalScrollBar()) {
                panel1.getHorizontalScrollBar().setValue(panel2.getHorizontalScrollBar().getValue());
            }
            syncing = false;
        }
    }
}
