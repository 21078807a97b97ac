/*
 * Shows the licence text from the eula.md resource next to this class in a read-only,
 * markdown-highlighted text area, with Agree and Disagree buttons, in a 600 by 500 window centred
 * on the screen. The frame's only output is to its registered ActionListeners: each button calls
 * fireAction, which sends every listener an ActionEvent whose command is "agree" or "disagree".
 * The frame neither closes nor acts on either choice itself, so callers decide what happens. The
 * text area's colours follow the application theme through a listener registered with
 * AppearanceManager.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.AppearanceManager;
import com.solsavo.gui.utils.MonospaceFonts;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.FileUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;

public class CharlesEULAFrame extends JFrame {
    /**
     * Shared between the constructor and the theme listener, which restyles it on each theme
     * change.
     */
    private final @NonNull RSyntaxTextArea textArea;
    /**
     * Holds the listeners added through addActionListener; fireAction reads them.
     */
    private final @NonNull EventListenerList events = new EventListenerList();

    public CharlesEULAFrame() {
        String text;
        try {
            // On IOException the text becomes a short failure message, so the frame still builds.
            text = FileUtil.readStringWithCharset(getClass().getResourceAsStream("eula.md"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            text = "Failed to load EULA";
        }
        textArea = new RSyntaxTextArea(text);
        // Font styling is skipped when no CharlesContext instance exists.
        if (CharlesContext.getInstance() != null) {
            UIUtils.styleTextComponentWithFont(textArea, true);
        }
        textArea.setSyntaxEditingStyle("text/markdown");
        textArea.setCodeFoldingEnabled(false);
        textArea.setEditable(false);
        textArea.setHighlightCurrentLine(false);
        textArea.setLineWrap(true);
        // Places the caret at offset 0 with an empty selection, so the view starts at the top of
        // the text.
        textArea.select(0, 0);
        
        // On each theme change, loads the matching built-in dark or default RSyntaxTextArea theme
        // with the look-and-feel text area font made monospace.
        AppearanceManager.addThemeListener(textArea, change -> {
            final var textArea = this.textArea;
            final boolean isDarkTheme = AppearanceManager.isDarkTheme();
            final var themeResource = isDarkTheme ?
                "org/fife/ui/rsyntaxtextarea/themes/dark.xml" :
                "org/fife/ui/rsyntaxtextarea/themes/default.xml";
            // A failure to read the theme is ignored, and the colour copy below still runs.
            try (var is = Thread.currentThread().getContextClassLoader().getResourceAsStream(themeResource)) {
                final Font themeFont = MonospaceFonts.toMonospace(UIManager.getFont("TextArea.font"));
                Theme.load(is, themeFont).apply(textArea);
            }
            catch (IOException e) {
                // ignore
            }
            // A fresh JTextArea carries the current look-and-feel colours, which then override the
            // theme's background and foreground so this area matches other text areas.
            final var defaultTextArea = new JTextArea();
            textArea.setBackground(defaultTextArea.getBackground());
            textArea.setForeground(defaultTextArea.getForeground());
        });

        var scrollPane = new JScrollPane(textArea);
        // One column that fills the width; "wrap" puts the scroll pane and the button row on
        // separate rows with no gap between them.
        var contentPane = new JPanel(new MigLayout("ins 0, wrap", "[fill, grow]", "[]0[]"));
        contentPane.add(scrollPane);
        var buttonPanel = new JPanel(new MigLayout("ins u, fill", "[fill]"));
        final var agreeButton = new JButton(new AbstractAction("Agree") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fireAction("agree");
            }
        });
        // The ok and cancel tags let MigLayout order the two buttons for the platform, and split 2
        // keeps both in one cell.
        buttonPanel.add(agreeButton, "tag ok, split 2");
        buttonPanel.add(new JButton(new AbstractAction("Disagree") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fireAction("disagree");
            }
        }), "tag cancel");

        contentPane.add(buttonPanel);
        // Pressing Enter triggers Agree.
        getRootPane().setDefaultButton(agreeButton);
        setContentPane(contentPane);
        setSize(600, 500);
        setTitle("EULA");

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres on the screen size; for example, a 1920x1080 screen gives 960-300 and 540-250,
        // which is (660, 290).
        setLocation((int) screenSize.getWidth()/2 - getWidth()/2, (int) screenSize.getHeight()/2 - getHeight()/2);
    }

    public void addActionListener(final ActionListener listener) {
        events.add(ActionListener.class, listener);
    }

    public void removeActionListener(final ActionListener listener) {
        events.remove(ActionListener.class, listener);
    }

    /**
     * Opens the frame on its own with no listener attached, so the buttons have no effect.
     */
    public static void main(String[] args) {
        new CharlesEULAFrame().setVisible(true);
    }

    /**
     * Calls each listener in the order EventListenerList returns them, on the calling thread, with
     * event id 0 and the given id as the command.
     */
    final void fireAction(final String id) {
        for (ActionListener action : events.getListeners(ActionListener.class)) {
            action.actionPerformed(new ActionEvent(this, 0, id));
        }
    }
}
