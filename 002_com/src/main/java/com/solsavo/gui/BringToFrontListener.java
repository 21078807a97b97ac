/*
 * Forwards each action event it receives to the frame's bringToFront method, so wiring it to a
 * menu item or button raises the main frame.
 */
package com.solsavo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BringToFrontListener implements ActionListener {

    BringToFrontListener(CharlesFrame charlesFrame) {
        frame = charlesFrame;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        frame.bringToFront();
    }

    private CharlesFrame frame;
}
