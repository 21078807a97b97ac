/*
 * Builds and shows dialogs around a given component. buildDialog holds the shared steps: it picks
 * a Frame owner, lays out the content and an optional toolbar, packs, positions the dialog over
 * the parent and fixes its minimum size. createOkCancelDialog adds Cancel and OK buttons, makes OK
 * the default button and binds Escape to close. showDialogWithToolBar binds both Escape and Enter
 * to close. Both call setVisible(true) before returning the dialog.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.CharlesFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public final class DialogFactory {

    /**
     * Shorthand for an OK/Cancel dialog with no focus target and no extra buttons.
     */
    public static JDialog createDialog(String s, Component component, ActionListener actionListener, Component parent) {
        return createOkCancelDialog(s, component, null, actionListener, null, parent);
    }

    public static BaseDialog createOkCancelDialog(String title, Component content, Component focusComponent, ActionListener okAction, JButton[] extraButtons, Component parent) {
        JPanel panel = new JPanel();

        panel.setLayout(FormUtils.createFillLayout());

        JPanel centerPanel = new JPanel(FormUtils.createFlowLayout(null, false, false));
        centerPanel.add(content, "push");
        panel.add(centerPanel, "push, grow");

        JPanel southPanel = new JPanel(new MigLayout("fillx,ins 0", "[]", "[]"));

        // MigLayout tags put the extra buttons at the left and order cancel and ok by the
        // platform's button order, not by the order in which they are added.
        if (extraButtons != null) {
            for (JButton btn : extraButtons) {
                southPanel.add(btn, "tag left");
            }
        }

        JButton cancelButton;
        (cancelButton = new JButton("Cancel")).setRequestFocusEnabled(true);
        southPanel.add(cancelButton, "tag cancel,split");
        JButton okButton;
        (okButton = new JButton("OK")).setRequestFocusEnabled(true);
        southPanel.add(okButton, "tag ok");

        panel.add(southPanel);

        // The default button is set on the root pane, so Enter activates OK from anywhere in the
        // dialog unless the focused component handles Enter itself.
        BaseDialog dialog;
        (dialog = buildDialog(title, panel, null, parent, null)).getRootPane().setDefaultButton(okButton);

        // Both listeners are added after buildDialog because each needs the dialog. okAction is
        // wrapped in a DisposingActionListener together with the dialog.
        cancelButton.addActionListener(new DisposeDialogListener(dialog));

        okButton.addActionListener(new DisposingActionListener(okAction, dialog));

        bindEscapeToDispose(dialog);

        // Focus is requested on windowOpened because a request made before the window shows cannot
        // take effect. The listener is added before setVisible so the event is not missed.
        if (focusComponent != null) {
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    focusComponent.requestFocusInWindow();
                }
            });
        }

        dialog.setVisible(true);
        return dialog;
    }

    public static JDialog showDialogAt(Component component, Component parent, Point point) {
        return showDialogWithToolBar(null, component, null, parent, point);
    }

    public static BaseDialog showDialogWithToolBar(String title, Component component, JToolBar toolBar, Component parent, Point point) {
        BaseDialog dialog;
        // Enter is bound to dispose as well, so it closes the dialog unless the focused component
        // uses Enter itself. There is no OK action here.
        bindEscapeAndEnter(dialog = buildDialog(title, component, toolBar, parent, point));
        dialog.setVisible(true);
        return dialog;
    }

    private static BaseDialog buildDialog(String title, Component content, JToolBar toolBar, Component parent, Point point) {
        Frame parentFrame = null;
        Window parentWindow;
        // The owner is the parent's window, or the main frame instance when parent is null. A
        // Dialog or any other non-Frame window gives a null owner.
        if ((parentWindow = (parent != null) ? SwingUtilities.getWindowAncestor(parent) : CharlesFrame.getInstance()) != null && parentWindow instanceof Frame) {
            parentFrame = (Frame)parentWindow;
        }

        BaseDialog dialog;
        (dialog = new BaseDialog(parentFrame, title, true)).getContentPane().setLayout(new BorderLayout());

        dialog.getContentPane().add(content, BorderLayout.CENTER);

        // On Mac Aqua the toolbar sits at the top, right-aligned, with the combined toolbar window
        // style. On other platforms it goes below the content.
        if (toolBar != null) {
            if (UIUtils.isMacAqua()) {
                toolBar.setLayout(new MigLayout(new LC().alignX("right").insets("0", "0", "0", "u")));
                dialog.getRootPane().putClientProperty("Aqua.windowStyle", "combinedToolBar");

                dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
            } else {
                dialog.getContentPane().add(toolBar, BorderLayout.SOUTH);
            }
        }

        // The dialog is packed before positioning because the centring below uses its size.
        dialog.pack();

        Point firstPoint = point;

        // point is in parent coordinates. Without one, the parent's centre is used. With no
        // parent, point is taken as already in screen coordinates.
        if (point == null && parent != null) {
            firstPoint = new Point(parent.getWidth() / 2, parent.getHeight() / 2);
        }

        if (firstPoint != null) {
            // Copied so that converting and translating never change the caller's Point.
            firstPoint = new Point(firstPoint);

            if (parent != null) {
                SwingUtilities.convertPointToScreen(firstPoint, parent);
            }

            // Moves from the centre to the top-left corner. Example: a 400x300 parent at screen
            // (100,100) gives centre (300,250), and a 200x100 dialog then gets top-left (200,200).
            firstPoint.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));

            Rectangle allScreenBounds = WindowCentering.getScreensBounds();

            // Only the top-left corner is tested. When it falls outside the shrunken screen area,
            // each ancestor's centre is tried in turn. If none fits, setLocation is never called
            // and the dialog keeps its default location.
            Component topParent = (parent != null) ? parent.getParent() : null;

            // walk up the parents until the dialog centre lands on a screen
            while (!insetRectangle(allScreenBounds).contains(firstPoint) && topParent != null) {
                firstPoint = new Point(topParent.getWidth() / 2, topParent.getHeight() / 2);
                SwingUtilities.convertPointToScreen(firstPoint, topParent);

                firstPoint.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));

                topParent = topParent.getParent();
            }

            if (insetRectangle(allScreenBounds).contains(firstPoint)) {
                dialog.setLocation(firstPoint);
            }
        }

        configureDialog(dialog);
        return dialog;
    }

    /**
     * Shrinks a rectangle by 50 pixels on every side, so (0,0,1920,1080) becomes (50,50,1820,980).
     * This keeps the dialog's corner away from the screen edges.
     */
    private static Rectangle insetRectangle(Rectangle rect) {
        return new Rectangle(rect.x + 50, rect.y + 50, rect.width - 50 - 50, rect.height - 50 - 50);
    }

    /**
     * Must run after pack, because the minimum size is taken from the current size, which is 0x0
     * before packing.
     */
    public static void configureDialog(JDialog dialog) {
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        fixMinimumSize(dialog);
    }

    public static void fixMinimumSize(JDialog dialog) {
        dialog.setMinimumSize(dialog.getSize());
    }

    /**
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while any component inside the dialog
     * has focus. Every stroke maps to the one "dispose" key, so a later call replaces the action
     * but keeps the earlier strokes.
     */
    private static void bindDismissKeys(KeyStroke[] strokes, JDialog dialog) {
        for (KeyStroke stroke : strokes) {
            dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, "dispose");
        }
        dialog.getRootPane().getActionMap().put("dispose", new DisposeAction(dialog));
    }

    public static void bindEscapeToDispose(JDialog dialog) {
        bindDismissKeys(new KeyStroke[]{ KeyStroke.getKeyStroke("ESCAPE") }, dialog);
    }

    private static void bindEscapeAndEnter(JDialog dialog) {
        bindDismissKeys(new KeyStroke[]{KeyStroke.getKeyStroke("ESCAPE"), KeyStroke.getKeyStroke("ENTER")}, dialog);
    }

}
