/*
 * JDialog that calls the packed() hook right after every pack(), so subclasses can act once layout
 * has set the window's size. Every constructor passes its arguments straight through to the
 * matching JDialog constructor.
 */
package com.solsavo.gui.lib;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;

import javax.swing.JDialog;

import org.eclipse.jdt.annotation.Nullable;

public class PackAwareJDialog extends JDialog {

    public PackAwareJDialog() {
    }

    public PackAwareJDialog(@Nullable Dialog owner, boolean modal) {
        super(owner, modal);
    }

    public PackAwareJDialog(@Nullable Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
    }

    public PackAwareJDialog(@Nullable Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public PackAwareJDialog(@Nullable Dialog owner, String title) {
        super(owner, title);
    }

    public PackAwareJDialog(@Nullable Dialog owner) {
        super(owner);
    }

    public PackAwareJDialog(@Nullable Frame owner, boolean modal) {
        super(owner, modal);
    }

    public PackAwareJDialog(@Nullable Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
    }

    public PackAwareJDialog(@Nullable Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public PackAwareJDialog(@Nullable Frame owner, String title) {
        super(owner, title);
    }

    public PackAwareJDialog(@Nullable Frame owner) {
        super(owner);
    }

    @Override
    public void pack() {
        super.pack();
        // Runs after super.pack, so overrides see the packed size and location.
        this.packed();
    }

    /**
     * Empty by default, so pack behaves exactly like JDialog's unless a subclass overrides this.
     */
    protected void packed() {

    }
}
