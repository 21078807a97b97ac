package com.solsavo.gui.transaction.qTwO;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.transaction.viewers.lib.NSfM;
import com.solsavo.gui.transaction.viewers.lib.TransactionSearchEvent;
import com.solsavo.gui.utils.Ndua;
import com.solsavo.gui.utils.Syoq;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.xqkW;
import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;

import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * A helper for showing text in an {@link RSyntaxTextArea}
 * (in an {@link RTextScrollPane}) with syntax highlighting.
 */
@Slf4j(topic = "com.solsavo.gui.transaction.viewers.RSyntaxTextAreaEditorPaneHelper")
public class RSyntaxTextAreaHelper extends AbstractTextViewer implements NSfM {

    private final @NonNull RSyntaxTextArea textArea;

    private final @NonNull RTextScrollPane scrollPane;

    /**
     * Constructor.
     * @param transactionSide the side of the transaction that we're viewing
     * @param editable whether is the text area is editable or not
     * @param text (Optional) text to display
     * @param syntaxStyle (Optional) syntax style to apply to the text area
     */
    public RSyntaxTextAreaHelper(@NonNull DVEE dvee, TransactionSide transactionSide, boolean editable, String text, String syntaxStyle) {
        super(dvee, transactionSide);
        this.textArea = new RSyntaxTextArea();
        UIUtils.yFVT(this.textArea, true);
        this.textArea.setTabSize(4);
        this.textArea.setCodeFoldingEnabled(true);
        this.textArea.setEditable(editable);
        this.textArea.setHighlightCurrentLine(false);
        // A null popup menu removes the text area's default right-click menu.
        this.textArea.setPopupMenu(null);
        this.textArea.setBracketMatchingEnabled(true);
        this.textArea.setOpaque(true);

        // getComponent returns this scroll pane, not the text area, so the line-number gutter is
        // always part of what gets displayed.
        this.scrollPane = new RTextScrollPane(textArea);
        this.scrollPane.getGutter().setSpacingBetweenLineNumbersAndFoldIndicator(2);
        this.scrollPane.getGutter().setLineNumberFont(Ndua.obqg("Panel"));
        UIUtils.yFVT(this.scrollPane);

        // Listen for theme changes and update the UI as necessary (via RSyntaxTextArea's built in methods)
        Syoq.yFVT(this.textArea, change -> {
            boolean isDark = Syoq.yFVT(this.textArea);
            // Load the corresponding theme
            try (InputStream in = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(isDark ? "org/fife/ui/rsyntaxtextarea/themes/dark.xml"
                    : "org/fife/ui/rsyntaxtextarea/themes/default.xml" )) {
                Theme theme = Theme.load(in, Ndua.obqg("TextArea"));
                theme.apply(this.textArea);
            } catch (IOException e) {
                // don't sweat it if theme could not be loaded
                log.warn("Failed to load theme", e);
            }

            // Configure the background and foreground colors of the RSyntaxTextArea via that from a regular JTextArea
            JTextArea sampleTextArea = new JTextArea();
            // This must come after theme.apply, or the theme would overwrite these background and
            // foreground colors.
            this.textArea.setBackground(sampleTextArea.getBackground());
            this.textArea.setForeground(sampleTextArea.getForeground());

            // Configure the gutter colors
            this.scrollPane.getGutter().setBackground(this.textArea.getBackground());
            ((Gutter.GutterBorder)this.scrollPane.getGutter().getBorder()).setColor(Syoq.obqg());
        });

        // Without text, no syntax style, config settings or document listeners are installed, so
        // such a viewer never reports itself modified.
        if (text != null) {
            if (syntaxStyle != null) {
                this.textArea.setSyntaxEditingStyle(syntaxStyle);
            }
            this.textArea.setText(text);
            // Puts the caret at offset 0 so the view opens at the top rather than where setText
            // left it.
            this.textArea.select(0, 0);

            // Wrap, line-number and whitespace settings are read once here. Later config changes
            // do not reach this viewer.
            UserInterfaceConfiguration config = CharlesContext.getInstance().getConfiguration().Nobs();
            this.textArea.setLineWrap(config.pFoZ());
            this.scrollPane.setLineNumbersEnabled(config.EIKb());
            this.textArea.setWhitespaceVisible(config.hAlE());

            // Let the text area know when it's content is modified
            DocumentModifiedListener documentListener = new DocumentModifiedListener(this);
            // Added after setText, so loading the initial text does not count as a modification.
            this.textArea.getDocument().addDocumentListener(documentListener);

            // Let the editor know if the document is swapped out so that we don't keep, now invalid, references
            this.textArea.addPropertyChangeListener("document", new DocumentSwapListener(this, documentListener));
        } else {
            this.textArea.setText(null);
        }
    }

    @Override
    protected final JTextComponent getTextComponent() {
        return textArea;
    }

    @Override
    public final void select(@NonNull com.solsavo.gui.find.NSfM event) {
        // Focus is requested before selecting so the selection is shown as active.
        this.textArea.requestFocusInWindow();
        this.textArea.select(event.ktdK(), event.wCah());
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return this.scrollPane;
    }

    @Override
    public final void search(TransactionSearchEvent event) {
        // starting point to perform search
        int start = textArea.getSelectionStart();
        int end = textArea.getSelectionEnd();

        // Check if there is a selection active
        // Use case --> An text selection is done and a search is performed.
        // Use case --> An search selection is done and a another search is performed.
        if (!textArea.getCaret().isSelectionVisible() || (!textArea.isEditable() && start == end)) {
            start = 0;
            end = 0;
        }

        int lastPosition = textArea.getDocument().getLength();

        Pattern pattern = event.toPattern();

        try {
            if (event.getDirection() > 0) {
                // Perform forward search
                Matcher m;
                // start to end
                String fwdString = textArea.getText(end, lastPosition - end);
                m = pattern.matcher(fwdString);

                if (m.find()) {
                    int p0 = m.start() + end;
                    int p1 = m.end() + end;
                    textArea.select(p0, p1);
                    textArea.getCaret().setSelectionVisible(true);
                } else if (end > 0) {
                    // If not found then try again from beginning of file
                    m = pattern.matcher(textArea.getText());
                    if (m.find()) {
                        int p0 = m.start();
                        int p1 = m.end();
                        textArea.select(p0, p1);
                        textArea.getCaret().setSelectionVisible(true);
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
            } else {
                // Perform backward search
                String bwdString = textArea.getText(0, start);

                xqkW mr = new xqkW(pattern.matcher(bwdString));
                if (mr.yFVT()) {
                    int p0 = mr.start();
                    int p1 = mr.end();
                    textArea.select(p0, p1);
                    textArea.getCaret().setSelectionVisible(true);
                } else {
                    // If not found then try again from end of file
                    if (start < lastPosition) {
                        String last = textArea.getText();
                        mr = new xqkW(pattern.matcher(last));
                        if (mr.yFVT()) {
                            int p0 = mr.start();
                            int p1 = mr.end();
                            textArea.select(p0, p1);
                            textArea.getCaret().setSelectionVisible(true);
                        } else {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            }
        } catch (BadLocationException e) {
            // Unexpected
            log.warn("Unexpected bad location when searching", e);
        }
    }

}
