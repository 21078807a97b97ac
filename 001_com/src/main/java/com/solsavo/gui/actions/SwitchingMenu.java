/*
 * A JMenu built from a text label that adds no behaviour of its own.
 */
package com.solsavo.gui.actions;

import javax.swing.JMenu;

public class SwitchingMenu extends JMenu {

    public SwitchingMenu(final String text) {
        super(text);
    }
}
