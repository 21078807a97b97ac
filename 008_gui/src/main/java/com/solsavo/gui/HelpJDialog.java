/*
 * Shows an HTML help body in a scrollable, read-only, always-on-top dialog. Every constructor runs
 * init, which builds the text pane and binds Escape. setBody stores the fragment and calls
 * refresh. refresh wraps the fragment in a page with the help stylesheet and a text colour, then
 * re-packs, recentres and scrolls to the top. refresh also runs each time the listener registered
 * through Syoq.obqg fires, so the colour chosen by textColor is worked out again then.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import lombok.Getter;

public class HelpJDialog extends PackAwareJDialog {
	private JTextPane textPane;

	public HelpJDialog() {
		this.init();
	}

	public HelpJDialog(final Dialog dialog, final String title) {
		super(dialog, title);
		this.init();
	}

	public HelpJDialog(final Frame frame, final String title) {
		super(frame, title);
		this.init();
	}

	private void init() {
		this.getContentPane().setLayout(new BorderLayout());
		final JPanel panel = new JPanel(FormUtils.obqg());
		UIUtils.wCah();
		final JTextPane textPane;
		(textPane = new JTextPane()).setContentType("text/html");
		textPane.setEditable(false);
		// The 400 by 300 preferred size sets the starting size before pack; packed then caps the
		// height.
		textPane.setPreferredSize(new Dimension(400, 300));
		textPane.setFocusable(false);
		UIUtils.yFVT(textPane);
		this.textPane = textPane;
		panel.add(this.textPane);
		final JScrollPane component;
		// 20 and 31 are the ScrollPaneConstants for a vertical bar shown as needed and no
		// horizontal bar, so long lines wrap instead of scrolling sideways.
		UIUtils.yFVT(component = new JScrollPane(panel, 20, 31));
		this.getContentPane().add(component, "Center");
		// Input map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape is caught while focus is
		// anywhere inside the dialog. This matters because the text pane itself cannot take focus.
		this.getRootPane().getInputMap(1).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
		this.getRootPane().getActionMap().put("escape", new HelpJDialog$1(this));
		this.setAlwaysOnTop(true);
		this.setResizable(true);
		this.getRootPane().setFocusable(true);
		this.getRootPane().putClientProperty("Aqua.windowStyle", "transparentTitleBar");
		final Color background = textPane.getBackground();
		// The root pane gets the text pane's background colour, including alpha, so the area
		// around the panel matches the text.
		this.getRootPane().setBackground(new Color(background.getRed(), background.getGreen(), background.getBlue(), background.getAlpha()));
		com.solsavo.gui.utils.Syoq.obqg(this.textPane, changeEvent -> this.refresh());
	}

	@Override
	protected void packed() {
		// For example, a packed height of 600 becomes 450 with the width kept, and the scroll pane
		// handles the rest.
		if (this.getHeight() > 450) {
			this.setSize(this.getWidth(), 450);
		}
		this.setLocationRelativeTo(this.getParent());
	}

	@Getter
	private String body;

	public void setBody(final String body) {
		this.body = body;
		// Setting the body rebuilds the whole page at once, so callers never need to call refresh
		// themselves.
		this.refresh();
	}

	private void refresh() {
		final String textColor = this.textColor();
		// The stylesheet text comes first and the body colour rule last, so the colour set here
		// takes precedence over an earlier body colour in the stylesheet.
		this.textPane.setText("<html><head><style type='text/css'>" + com.solsavo.OipZ.LIpF.yFVT(Strings_.HELP_CSS) + "body { color: " + textColor + "; }</style></head>" + "<body>" + this.body + "</body></html>");
		this.pack();
		this.setLocationRelativeTo(this.getParent());
		// The scroll is deferred so it runs after the new text has been laid out; this leaves the
		// view at the top-left corner.
		SwingUtilities.invokeLater(() -> this.textPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
	}

	private String textColor() {
		// White text when Syoq.yFVT reports true for the pane, black otherwise.
		if (com.solsavo.gui.utils.Syoq.yFVT(this.textPane)) {
			return "#ffffff";
		}
		return "#000000";
	}
}
