/*
 * Builds, positions and shows Swing dialogs. Each public show method goes through createDialog. It
 * takes the owner frame from the anchor component's window, or from the main frame when there is
 * no anchor. It then adds the content and optional toolbar, packs, places the dialog, and sets
 * close behaviour and minimum size. Afterwards the caller binds the dispose keys and shows the
 * dialog. The OK/Cancel variant first wraps the content with a button row and then makes OK the
 * default button.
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

public final class DialogUtils {

	public static JDialog showDialog(String title, Component content, ActionListener ok, Component focusComponent) {
		// The fourth argument lands in the parent position, so focusComponent here anchors the
		// owner and placement, and nothing gets an explicit focus request.
		return showOkCancelDialog(title, content, null, ok, null, focusComponent);
	}

	public static BaseDialog showOkCancelDialog(String title, Component content,
			Component focusComponent, ActionListener ok, JButton[] extraButtons,
			Component parentComponent) {
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(FormUtils.createInsetLayout());

		JPanel contentPanel = new JPanel(FormUtils.createFlowLayout(null, false, false));
		contentPanel.add(content, "push");
		dialogPanel.add(contentPanel, "push, grow");

		// Extra buttons are tagged left and Cancel/OK carry MigLayout's cancel and ok tags, so the
		// layout may order them by platform convention; split keeps OK in Cancel's cell.
		JPanel buttonsPanel = new JPanel(new MigLayout("fillx,ins 0", "[]", "[]"));
		if (extraButtons != null) {
			for (JButton btn : extraButtons) {
				buttonsPanel.add(btn, "tag left");
			}
		}
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setRequestFocusEnabled(true);
		buttonsPanel.add(cancelButton, "tag cancel,split");
		JButton okButton = new JButton("OK");
		okButton.setRequestFocusEnabled(true);
		buttonsPanel.add(okButton, "tag ok");
		dialogPanel.add(buttonsPanel);

		BaseDialog dialog = createDialog(title, dialogPanel, null, parentComponent, null);
		// With OK as the root pane's default button, Enter inside the dialog fires OK, while
		// Escape is bound below to dispose.
		dialog.getRootPane().setDefaultButton(okButton);

		cancelButton.addActionListener(new DisposeDialogListener(dialog));
		okButton.addActionListener(new DisposingActionListener(ok, dialog));

		bindEscapeToDispose(dialog);
		if (focusComponent != null) {
			focusComponent.requestFocusInWindow();
		}
		dialog.setVisible(true);
		return dialog;
	}

	public static JDialog showDialogAt(Component content, Component focusComponent, Point location) {
		// Location is in focusComponent's coordinates, or already in screen coordinates when
		// focusComponent is null.
		return showDialogWithToolBar(null, content, null, focusComponent, location);
	}

	public static BaseDialog showDialogWithToolBar(String title, Component content, JToolBar toolBar,
			Component focusComponent,
			Point location) {
		BaseDialog dialog = createDialog(title, content, toolBar, focusComponent, location);
		// Here Enter as well as Escape maps to dispose, as there is no default button.
		bindEscapeAndEnterToDispose(dialog);
		dialog.setVisible(true);
		return dialog;
	}

	private static BaseDialog createDialog(String title, Component content, JToolBar toolBar,
			Component focusComponent,
			Point location) {
		Window windowAncestor = focusComponent != null ? SwingUtilities.getWindowAncestor(focusComponent)
				: CharlesFrame.getInstance();
		Frame frame = null;
		if (windowAncestor != null && windowAncestor instanceof Frame) {
			frame = (Frame) windowAncestor;
		}

		BaseDialog dialog = new BaseDialog(frame, title, true);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		if (toolBar != null) {
			// On Aqua the toolbar is right-aligned at the top and merged into the title bar
			// through the combinedToolBar client property; elsewhere it sits at the bottom.
			if (UIUtils.isMacAqua()) {
				toolBar.setLayout(new MigLayout(new LC().alignX("right").insets("0", "0", "0", "u")));
				dialog.getRootPane().putClientProperty("Aqua.windowStyle", "combinedToolBar");
				dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
			}
			else {
				dialog.getContentPane().add(toolBar, BorderLayout.SOUTH);
			}
		}
		dialog.pack();

		Point realLocation = location;
		if (realLocation == null) {
			if (focusComponent != null) {
				// Without an explicit location the dialog is centred on focusComponent: a 200x100
				// component gives (100,50) before conversion to screen coordinates.
				realLocation = new Point(focusComponent.getWidth() / 2, focusComponent.getHeight() / 2);
			}
		}
		if (realLocation != null) {
			realLocation = new Point(realLocation);
			if (focusComponent != null) {
				SwingUtilities.convertPointToScreen(realLocation, focusComponent);
			}
			// Shifting by half the dialog size turns the centre into the top-left corner: a
			// 400x300 dialog centred at (800,500) lands at (600,350).
			realLocation.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
			Rectangle r = WindowUtils.getAllScreensBounds();
			Component c = null;
			if (focusComponent != null) {
				c = focusComponent.getParent();
			}
			// Walk up the parents until the centered location lies well inside the screens
			while (!shrinkBounds(r).contains(realLocation) && c != null) {
				realLocation = new Point(c.getWidth() / 2, c.getHeight() / 2);
				SwingUtilities.convertPointToScreen(realLocation, c);
				realLocation.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
				c = c.getParent();
			}
			// If no ancestor yields an acceptable corner, no location is set and the default
			// placement applies.
			if (shrinkBounds(r).contains(realLocation)) {
				dialog.setLocation(realLocation);
			}
		}
		initDialog(dialog);
		return dialog;
	}

	private static Rectangle shrinkBounds(Rectangle r) {
		// Keeps a 50 pixel margin on each side: screens spanning (0,0,1920,1080) give
		// (50,50,1820,980).
		int m = 50;
		return new Rectangle(r.x + m, r.y + m, r.width - m - m, r.height - m - m);
	}

	public static void initDialog(JDialog dialog) {
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		lockMinimumSize(dialog);
	}

	public static void lockMinimumSize(JDialog dialog) {
		// Uses the current size, so the dialog must already be packed or sized, as createDialog
		// does.
		dialog.setMinimumSize(dialog.getSize());
	}

	private static void bindDisposeKeys(KeyStroke[] keyStrokes, JDialog dialog) {
		for (KeyStroke keyStroke : keyStrokes) {
			// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work wherever focus sits in the
			// dialog; every keystroke maps to the one 'dispose' action key.
			dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(keyStroke, "dispose");
		}
		dialog.getRootPane().getActionMap().put("dispose", new DisposeAction(dialog));
	}

	public static void bindEscapeToDispose(JDialog dialog) {
		bindDisposeKeys(new KeyStroke[] { KeyStroke.getKeyStroke("ESCAPE") }, dialog);
	}

	private static void bindEscapeAndEnterToDispose(JDialog dialog) {
		bindDisposeKeys(new KeyStroke[] { KeyStroke.getKeyStroke("ESCAPE"),
				KeyStroke.getKeyStroke("ENTER") }, dialog);
	}

}
