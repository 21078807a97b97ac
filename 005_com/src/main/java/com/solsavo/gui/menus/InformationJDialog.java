/*
 * Resizable dialog owned by the main frame that wraps one panel, closes on Escape and stays
 * centred over its owner.
 */
package com.solsavo.gui.menus;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.FrameUtils;

import java.awt.Component;

public class InformationJDialog extends PackAwareJDialog {

    public InformationJDialog(String title, boolean isModal, Component panel) {
        super(CharlesFrame.getInstance(), title, isModal);
        getContentPane().add(panel);
        FrameUtils.installEscapeClose(this);
        FrameUtils.installIcon(this);
        setResizable(true);
        // Packing happens before centring so that the location is computed from the dialog's final
        // size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    @Override
    protected void packed() {
        // Keep the dialog centred over its owner after packing
        setLocationRelativeTo(getOwner());
    }
}
