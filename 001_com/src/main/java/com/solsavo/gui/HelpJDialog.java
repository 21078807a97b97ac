/*
 * A dialog that shows HTML help in a read-only text pane inside a vertical-only scroll pane; it
 * stays on top and closes on Escape. setBody stores the raw body, and updateHtml wraps it in a
 * full HTML page with the bundled help CSS plus a body text colour matching the pane's light or
 * dark appearance. A theme listener reruns updateHtml, so the colour follows theme changes. Each
 * update repacks, re-centres on the parent and scrolls to the top, and packed caps the height.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import lombok.Getter;

public class HelpJDialog extends PackAwareJDialog {

    private JTextPane textPane;
    /**
     * Holds the HTML fragment last passed to setBody; it is inserted into the page as given.
     */
    @Getter private String body;

    public HelpJDialog() {
        buildUi();
    }

    public HelpJDialog(Dialog owner, String title) {
        super(owner, title);
        buildUi();
    }

    public HelpJDialog(Frame owner, String title) {
        super(owner, title);
        buildUi();
    }

    private void buildUi() {
        getContentPane().setLayout(new BorderLayout());

        JPanel panel = new JPanel(FormUtils.createFillLayout());

        UIUtils.noOpPlaceholder();

        JTextPane pane = new JTextPane();
        pane.setContentType("text/html");
        pane.setEditable(false);
        // The 400x300 preferred size sets the starting size for pack; with horizontal scrolling
        // disabled, the width does not grow to fit long lines.
        pane.setPreferredSize(new Dimension(400, 300));
        pane.setFocusable(false);
        UIUtils.styleTextComponent(pane);
        this.textPane = pane;
        panel.add(pane);

        JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        UIUtils.makeScrollPaneTransparent(scrollPane);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        // Escape is bound on the root pane for whenever any descendant has focus, and it disposes
        // the dialog.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                dispose();
            }
        });

        setAlwaysOnTop(true);
        setResizable(true);

        getRootPane().setFocusable(true);

        getRootPane().putClientProperty("Aqua.windowStyle", "transparentTitleBar");
        Color textBg = pane.getBackground();
        Color bg = new Color(textBg.getRed(), textBg.getGreen(), textBg.getBlue(), textBg.getAlpha());
        getRootPane().setBackground(bg);
        // The listener is tied to the text pane and regenerates the page so the body colour
        // matches the new theme.
        ThemeUtils.addThemeListener(this.textPane, t -> {
            this.updateHtml();
        });
    }

    @Override
    protected void packed() {
        // Height is capped: a pack that yields 600 pixels becomes 450 at the same width, and the
        // scroll pane scrolls the remainder.
        boolean overScalePrevention = this.getHeight() > 450;
        if (overScalePrevention) {
            this.setSize(this.getWidth(), 450);
        }
        this.setLocationRelativeTo(this.getParent());
    }

    public void setBody(String body) {
        this.body = body;
        this.updateHtml();
    }

    private void updateHtml() {
        // The colour rule comes after the bundled CSS, so it takes precedence over any body colour
        // that CSS sets with equal specificity.
        String textColorHex = this.getTextColorHex();

        String content = "<html><head><style type='text/css'>" + BundleUtils.getString(Strings_.HELP_CSS) + "body { color: " + textColorHex + "; }</style></head><body>" + this.body + "</body></html>";
        this.textPane.setText(content);
        this.pack();
        this.setLocationRelativeTo(this.getParent());
        // Deferred to the event queue so it runs after the new text is laid out; the 1x1 rectangle
        // at the origin brings the view back to the top.
        SwingUtilities.invokeLater(() -> this.textPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
    }

    private String getTextColorHex() {
        // White text for a dark appearance, black otherwise.
        if (ThemeUtils.isDarkAppearance(this.textPane)) {
            return "#ffffff";
        } else {
            return "#000000";
        }
    }

}
