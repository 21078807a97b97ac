/*
 * Builds modal dialogs and shows them. Each public show method assembles content and calls
 * createDialog, which picks an owner frame, adds the content and any toolbar, packs, centres the
 * dialog near returnFocusComponent and applies configureDialog. The caller then adds key bindings
 * and calls setVisible(true), which blocks, so the dialog is returned only after it has closed.
 * Closing keys share one "dispose" action in the root pane's input map.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.CharlesFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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

public final class Dialogs {

    /**
     * okActionListener runs when OK is clicked or Enter fires it as the default button, and the
     * dialog is disposed afterwards.
     */
    public static JDialog showOkCancelDialog(final String windowTitle, final Component component, final ActionListener okActionListener,
                                             final Component returnFocusComponent) {
        return showCustomDialog(windowTitle, component, null, okActionListener, null, returnFocusComponent);
    }

    /**
     * Buttons are placed by MigLayout tag, not by position, so extra buttons tagged "left" and the
     * Cancel/OK pair follow the platform button order (set for macOS in UIUtils). Cancel and
     * Escape close without calling okActionListener.
     */
    public static BaseDialog showCustomDialog(final String windowTitle, final Component component,
                                              final Component defaultFocusedComponent, final ActionListener okActionListener,
                                              final JButton[] extraButtons, final Component returnFocusComponent) {
        final JPanel formPanel = new JPanel();
        formPanel.setLayout(FormUtils.createFillLayout());
        final JPanel adjComponent = new JPanel(FormUtils.createFlowLayout(null, false, false));
        adjComponent.add(component, "push");
        formPanel.add(adjComponent, "push, grow");

        final JPanel buttonPanel = new JPanel(new MigLayout("fillx,ins 0", "[]", "[]"));
        if (extraButtons != null) {
            for (final JButton button : extraButtons) {
                buttonPanel.add(button, "tag left");
            }
        }
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setRequestFocusEnabled(true);
        buttonPanel.add(cancelButton, "tag cancel,split");
        final JButton okButton = new JButton("OK");
        okButton.setRequestFocusEnabled(true);
        buttonPanel.add(okButton, "tag ok");
        formPanel.add(buttonPanel);

        // No toolbar or point is passed, so the dialog is centred on returnFocusComponent when
        // there is one.
        final BaseDialog dialog = createDialog(windowTitle, formPanel, null, returnFocusComponent, null);
        dialog.getRootPane().setDefaultButton(okButton);
        cancelButton.addActionListener(new DisposeDialogListener(dialog));
        okButton.addActionListener(new DisposingActionListener(okActionListener, dialog));
        bindEscapeToDispose(dialog);
        // Focus is requested once the dialog has opened, since setVisible(true) blocks while this
        // modal dialog is shown.
        if (defaultFocusedComponent != null) {
            // Must be registered before the setVisible call below, because the window-opened event
            // fires inside that call.
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(final WindowEvent e) {
                    defaultFocusedComponent.requestFocusInWindow();
                }
            });
        }
        dialog.setVisible(true);
        return dialog;
    }

    /**
     * The point is in returnFocusComponent's coordinates, or in screen coordinates when that
     * component is null, because it is converted to screen coordinates only when the component is
     * present.
     */
    public static JDialog showDialogAt(final Component content,
                                       final Component returnFocusComponent, final Point locationPointRelativeTo) {
        return showDialogWithToolBar(null, content, null, returnFocusComponent, locationPointRelativeTo);
    }

    public static BaseDialog showDialogWithToolBar(final String windowTitle, final Component content,
                                                   final JToolBar toolBar, final Component returnFocusComponent,
                                                   final Point locationPointRelativeTo) {
        final BaseDialog dialog = createDialog(windowTitle, content, toolBar, returnFocusComponent, locationPointRelativeTo);
        // There are no OK/Cancel buttons here, so Escape and Enter both close the dialog.
        bindEscapeAndEnter(dialog);

        dialog.setVisible(true);

        return dialog;
    }

    private static BaseDialog createDialog(
            final String windowTitle, final Component content, final JToolBar toolBar,
            final Component returnFocusComponent, final Point locationPointRelativeTo) {
        // Owner stays null when the chosen window is absent or is not a Frame, for example a
        // component inside another dialog.
        Frame owner = null;
        final Window window = returnFocusComponent != null ? SwingUtilities.getWindowAncestor(returnFocusComponent) : CharlesFrame.getInstance();
        if (window != null && window instanceof Frame) {
            owner = (Frame) window;
        }
        final BaseDialog dialog = new BaseDialog(owner, windowTitle, true);

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(content, BorderLayout.CENTER);

        if (toolBar != null) {
            if (UIUtils.isMacAqua()) {
                toolBar.setLayout(new MigLayout(new LC()
                        .alignX("right")
                        .insets("0", "0", "0", "u")));

                dialog.getRootPane().putClientProperty("Aqua.windowStyle", "combinedToolBar");
                dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
            } else {
                dialog.getContentPane().add(toolBar, BorderLayout.SOUTH);
            }
        }

        /*
         * Begin determining where to show dialog
         */
        dialog.pack();

        // pack has already run, because the centring below subtracts half the packed width and
        // height.
        Point locAt = locationPointRelativeTo;
        if (locationPointRelativeTo == null && returnFocusComponent != null) {
            // Default to center
            locAt = new Point(returnFocusComponent.getWidth() / 2, returnFocusComponent.getHeight() / 2);
        }

        // Example: a 400x300 component at screen (100,100) and no point gives locAt (200,150),
        // screen point (300,250); a 200x100 dialog shifts it by (-100,-50) to a top-left corner of
        // (200,200). Only that corner is tested against the screen area.
        if (locAt != null) {
            Point abs = new Point(locAt);
            if (returnFocusComponent != null) {
                SwingUtilities.convertPointToScreen(abs, returnFocusComponent);
            }

            // To position the window centered based on the location point
            abs.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));

            // Inset 50 px from the screen bounds
            final Rectangle screenArea = insetBounds(WindowCentering.getScreensBounds());

            // Move up the parent chain until the point falls inside the screen area
            Container origin = returnFocusComponent != null ? returnFocusComponent.getParent() : null;
            // Each pass re-centres on the next enclosing container and tests again, stopping at
            // the first fit or after the top-level ancestor.
            while (!screenArea.contains(abs) && origin != null) {
                abs = new Point(origin.getWidth() / 2, origin.getHeight() / 2);
                SwingUtilities.convertPointToScreen(abs, origin);

                abs.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
                origin = origin.getParent();
            }

            // If no candidate fits, setLocation is not called and the dialog keeps its default
            // location.
            if (screenArea.contains(abs)) {
                dialog.setLocation(abs);
            }
        }
        /*
         * End adjust location block
         */
        configureDialog(dialog);
        return dialog;
    }

    /**
     * For bounds (0,0,1920,1080) this yields (50,50,1820,980). Bounds under 100 wide or high give
     * a size that contains() treats as empty.
     */
    private static Rectangle insetBounds(final Rectangle bounds) {
        return new Rectangle(bounds.x + 50, bounds.y + 50, bounds.width - 50 - 50, bounds.height - 50 - 50);
    }

    /**
     * Called after pack, so the user can enlarge the dialog but not shrink it below its packed
     * layout.
     */
    public static void configureDialog(final JDialog dialog) {
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSizeToCurrent(dialog);
    }

    public static void setMinimumSizeToCurrent(final JDialog dialog) {
        // Before pack or setSize the size is 0x0, which gives no useful minimum.
        dialog.setMinimumSize(dialog.getSize());
    }

    /**
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the keys work wherever focus sits inside the dialog,
     * unless the focused component handles that key itself.
     */
    private static void bindDisposeKeys(final KeyStroke[] keyStrokes, final JDialog dialog) {
        for (final KeyStroke keyStroke : keyStrokes) {
            dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "dispose");
        }
        dialog.getRootPane().getActionMap().put("dispose", new DisposeAction(dialog));
    }

    public static void bindEscapeToDispose(final JDialog dialog) {
        bindDisposeKeys(new KeyStroke[]{KeyStroke.getKeyStroke("ESCAPE")}, dialog);
    }

    private static void bindEscapeAndEnter(final JDialog dialog) {
        // showCustomDialog uses bindEscapeToDispose instead, so that Enter reaches its default OK
        // button.
        bindDisposeKeys(new KeyStroke[]{KeyStroke.getKeyStroke("ESCAPE"), KeyStroke.getKeyStroke("ENTER")}, dialog);
    }
}
