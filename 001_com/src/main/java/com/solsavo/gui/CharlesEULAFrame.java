/*
 * Shows the licence text from a bundled markdown resource in a read-only, syntax-highlighted text
 * area with Agree and Disagree buttons. Clicking a button does not close the window. It only calls
 * fireAction, which notifies every registered ActionListener with an ActionEvent whose command is
 * "agree" or "disagree", so callers decide what happens next. Listeners are kept in an
 * EventListenerList and managed through addActionListener and removeActionListener. A theme
 * listener restyles the text area whenever the theme changes.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.MonospacedFonts;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.FileUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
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
     * Created once in the constructor; the theme listener restyles this same instance on each
     * theme change.
     */
    private final @NonNull RSyntaxTextArea textArea;
    private final @NonNull EventListenerList events = new EventListenerList();

    @SuppressWarnings("null")
    public CharlesEULAFrame() {
        String text;
        // If reading the resource throws IOException, the area shows a fixed failure message
        // instead, so the frame still opens.
        try {
            text = FileUtils.readTextCharset(this.getClass().getResourceAsStream("eula.md"), StandardCharsets.UTF_8);
        } catch (IOException ioe) {
            text = "Failed to load EULA";
        }

        textArea = new RSyntaxTextArea(text);
        // Font styling is applied only when the application context instance exists; without it
        // the area keeps the RSyntaxTextArea defaults.
        if (CharlesContext.getInstance() != null) {
            UIUtils.styleTextComponentWithFont(textArea, true);
        }
        textArea.setSyntaxEditingStyle("text/markdown");
        textArea.setCodeFoldingEnabled(false);
        textArea.setEditable(false);
        textArea.setHighlightCurrentLine(false);
        textArea.setLineWrap(true);
        // Selecting the empty range at offset 0 puts the caret at the start of the text.
        textArea.select(0, 0);

        // On each theme change, loads the RSyntaxTextArea dark or default theme to match and
        // applies it with a monospaced form of the look-and-feel TextArea font. It then copies a
        // plain JTextArea's background and foreground, so the colours follow the look and feel
        // rather than the syntax theme. If the theme stream fails, only the colour copy takes
        // effect.
        ThemeUtils.registerThemeListener(textArea, theme -> {
            Theme syntaxTheme;
            try (InputStream in = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(ThemeUtils.isDarkTheme() ?
                            "org/fife/ui/rsyntaxtextarea/themes/dark.xml" :
                            "org/fife/ui/rsyntaxtextarea/themes/default.xml")) {
                syntaxTheme = Theme.load(in, MonospacedFonts.toMonospaced(UIManager.getFont("TextArea.font")));
                syntaxTheme.apply(textArea);
            } catch (IOException e1) {
                // the current syntax theme is kept if the new one can't be loaded
            }
            JTextArea nonSyntaxEditorBundledToMinimizeDiscrepancyBetweenOSStyleAndDetailsWindowCRASAP = new JTextArea();
            textArea.setBackground(nonSyntaxEditorBundledToMinimizeDiscrepancyBetweenOSStyleAndDetailsWindowCRASAP.getBackground());
            textArea.setForeground(nonSyntaxEditorBundledToMinimizeDiscrepancyBetweenOSStyleAndDetailsWindowCRASAP.getForeground());
        });

        JScrollPane scrollPane = new JScrollPane(textArea);

        // No insets and a single growing column; "wrap" places the scroll pane and the button
        // panel on separate rows with a zero gap between them.
        JPanel container = new JPanel(new MigLayout("ins 0, wrap", "[fill, grow]", "[]0[]"));
        container.add(scrollPane);

        JPanel panel = new JPanel(new MigLayout("ins u, fill", "[fill]"));

        final JButton agreeButton = new JButton(new AbstractAction("Agree") {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireAction("agree");
            }
        });
        // "split 2" puts both buttons in one cell; the ok and cancel tags let MigLayout order them
        // by platform button convention.
        panel.add(agreeButton, "tag ok, split 2");


        final JButton disagreeButton = new JButton(new AbstractAction("Disagree") {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireAction("disagree");
            }
        });
        panel.add(disagreeButton, "tag cancel");

        container.add(panel);

        // Pressing Enter in the frame triggers Agree, because it is the default button.
        getRootPane().setDefaultButton(agreeButton);

        this.setContentPane(container);
        this.setSize(600, 500);
        this.setTitle("EULA");
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 600x500 frame on the screen: on a 1920x1080 screen the top-left corner lands
        // at (660, 290).
        this.setLocation(screenSize.width/2 - getWidth()/2, screenSize.height/2 - getHeight()/2);
    }

    public void addActionListener(ActionListener actionListener) {
        this.events.add(ActionListener.class, actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        this.events.remove(ActionListener.class, actionListener);
    }

    public static void main(String[] args) {
        new CharlesEULAFrame().setVisible(true);
    }

    /**
     * Each listener gets its own event with this frame as source and id 0. getListeners returns a
     * new array, so a listener may remove itself during dispatch.
     */
    final void fireAction(String action) {
        for (ActionListener l : events.getListeners(ActionListener.class)) {
            l.actionPerformed(new ActionEvent(this, 0, action));
        }
    }

}
