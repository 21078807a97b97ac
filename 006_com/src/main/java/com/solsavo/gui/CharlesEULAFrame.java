/*
 * Shows the license text from an "eula.md" resource next to the class, in a read-only text area
 * styled as markdown, with Agree and Disagree buttons below it. Each button sends an ActionEvent
 * to the registered ActionListeners, with the command "agree" or "disagree". Callers add a
 * listener before showing the frame and decide what each answer means. The text area's syntax
 * theme is reloaded whenever the look-and-feel theme changes, and the frame opens at 600 by 500,
 * centered on screen.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.FontUtils;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.StreamUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.Action;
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

public class CharlesEULAFrame extends JFrame
{
    private final @NonNull RSyntaxTextArea textArea;

    /**
     * Holds the ActionListeners that fireEvent notifies; addActionListener and
     * removeActionListener are the only ways entries change.
     */
    private final @NonNull EventListenerList events = new EventListenerList();

    public CharlesEULAFrame()
    {
        String cv;
        try
        {
            // When reading raises IOException, the catch puts a short failure message in place of
            // the license so the frame still builds.
            cv = StreamUtils.readString(this.getClass().getResourceAsStream("eula.md"), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            cv = "Failed to load EULA";
        }

        textArea = new RSyntaxTextArea(cv);
        // UIUtils font styling runs only when an application context exists, so main can open the
        // frame without one.
        if (CharlesContext.getInstance() != null)
        {
            UIUtils.styleTextComponentWithFont(textArea, true);
        }
        textArea.setSyntaxEditingStyle("text/markdown");
        textArea.setCodeFoldingEnabled(false);
        textArea.setEditable(false);
        textArea.setHighlightCurrentLine(false);
        textArea.setLineWrap(true);
        // An empty selection at offset 0 puts the caret at the start, so the view opens on the
        // first line.
        textArea.select(0, 0);
        // The callback chooses the dark or default syntax theme to match the current theme and
        // loads it with the text-area font. It then copies the background and foreground of a new
        // plain JTextArea, so the base colors follow the look-and-feel rather than the syntax
        // theme. If the theme fails to load, the failure is ignored and only the color copy runs.
        ThemeUtils.onThemeChange(textArea, comp -> {
            boolean darkTheme = ThemeUtils.isDarkTheme();
            try (InputStream in =
                    Thread.currentThread()
                            .getContextClassLoader()
                            .getResourceAsStream(
                                    darkTheme
                                            ? "org/fife/ui/rsyntaxtextarea/themes/dark.xml"
                                            : "org/fife/ui/rsyntaxtextarea/themes/default.xml"); )
            {
                Theme.load(in, FontUtils.derive(UIManager.getFont("TextArea.font"))).apply(textArea);
            }
            catch (IOException e)
            {
            }
            final JTextArea swingTextArea = new JTextArea();
            textArea.setBackground(swingTextArea.getBackground());
            textArea.setForeground(swingTextArea.getForeground());
        });

        JScrollPane scrollPane = new JScrollPane(textArea);
        // One fill-and-grow column; "wrap" puts the scroll pane and the button panel on separate
        // rows with a zero gap between them.
        JPanel contentPanel = new JPanel(new MigLayout("ins 0, wrap", "[fill, grow]", "[]0[]"));
        contentPanel.add(scrollPane);

        Action agreeAction =
                new AbstractAction("Agree")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        fireEvent("agree");
                    }
                };

        Action disagreeAction =
                new AbstractAction("Disagree")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        fireEvent("disagree");
                    }
                };

        JPanel bottomPanel = new JPanel(new MigLayout("ins u, fill", "[fill]"));
        JButton agreeButton = new JButton(agreeAction);
        // The ok and cancel tags let MigLayout order the two buttons by platform convention.
        bottomPanel.add(agreeButton, "tag ok, split 2");
        bottomPanel.add(new JButton(disagreeAction), "tag cancel");
        contentPanel.add(bottomPanel);

        // Agree is the default button, so pressing Enter agrees.
        getRootPane().setDefaultButton(agreeButton);
        setContentPane(contentPanel);
        setSize(600, 500);
        setTitle("EULA");
        Dimension screenSizeDim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the frame; on a 1920 by 1080 screen its top-left corner lands at 960-300=660 and
        // 540-250=290.
        setLocation(screenSizeDim.width / 2 - getWidth() / 2, screenSizeDim.height / 2 - getHeight() / 2);
    }

    public void addActionListener(ActionListener l)
    {
        events.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        events.remove(ActionListener.class, l);
    }

    /**
     * Opens the frame on its own; no listener is attached, so clicking either button notifies
     * nobody.
     */
    public static void main(String[] args)
    {
        new CharlesEULAFrame().setVisible(true);
    }

    /**
     * Creates one ActionEvent per listener with id 0 and the given command, delivered on the
     * calling thread in the order getListeners returns.
     */
    final void fireEvent(String cv)
    {
        for (ActionListener l : events.getListeners(ActionListener.class))
            l.actionPerformed(new ActionEvent(this, 0, cv));
    }
}
