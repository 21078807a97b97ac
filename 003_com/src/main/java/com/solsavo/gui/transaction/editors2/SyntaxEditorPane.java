/*
 * Shows transaction content in a syntax-highlighting text area wrapped in a scroll pane with a
 * line-number gutter, and implements find-next and find-previous over that text. The constructor
 * configures the area and registers a theme hook, then loads content and attaches change tracking
 * only when content is given. getComponent returns the scroll pane, while focus, selection and
 * text go through the inner area.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.transaction.viewers.lib.TransactionSearchEvent;
import com.solsavo.gui.transaction.viewers.lib.SearchableViewer;
import com.solsavo.gui.utils.MonospaceFonts;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.gui.utils.AppearanceManager;
import com.solsavo.lib.StackedMatchResult;
import com.solsavo.model.TransactionRecord;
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

import org.eclipse.jdt.annotation.NonNull;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyntaxEditorPane extends AbstractTextViewer implements SearchableViewer {

    private static final Logger log = LoggerFactory.getLogger("com.solsavo.gui.transaction.viewers.RSyntaxTextAreaEditorPaneHelper");

    private final @NonNull RSyntaxTextArea textArea = new RSyntaxTextArea();
    private final @NonNull RTextScrollPane scrollPane;

    public SyntaxEditorPane(@NonNull TransactionRecord transaction, TransactionSide side, boolean editable, String content, String syntaxEditingStyle) {
        super(transaction, side);
        UIUtils.styleTextComponentWithFont(textArea, true);
        this.textArea.setTabSize(4);
        this.textArea.setCodeFoldingEnabled(true);
        this.textArea.setEditable(editable);
        this.textArea.setHighlightCurrentLine(false);
        this.textArea.setPopupMenu(null);
        this.textArea.setBracketMatchingEnabled(true);
        this.textArea.setOpaque(true);

        this.scrollPane = new RTextScrollPane(this.textArea);
        this.scrollPane.getGutter().setSpacingBetweenLineNumbersAndFoldIndicator(2);
        this.scrollPane.getGutter().setLineNumberFont(MonospaceFonts.monospaceFontFor("Panel"));
        UIUtils.makeScrollPaneTransparent(this.scrollPane);

        // On each theme change reported for this area, loads the bundled dark or default theme
        // depending on whether the area renders dark, then resets colours to the look and feel's
        // plain text area defaults.
        AppearanceManager.addThemeListener(textArea, e -> {
            final boolean dark = AppearanceManager.isComponentDark(textArea);
            final String themeName = dark ? "dark" : "default";
            try (InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream("org/fife/ui/rsyntaxtextarea/themes/" + themeName + ".xml")) {
                Theme.load(resource, MonospaceFonts.monospaceFontFor("TextArea")).apply(textArea);
            } catch (IOException ex) {
                // A failed theme load is only logged; the colour overrides below still run.
                log.warn("Failed to load theme", ex);
            }
            // Created only to read the current look and feel's default text colours.
            JTextArea anyComp = new JTextArea();
            textArea.setBackground(anyComp.getBackground());
            textArea.setForeground(anyComp.getForeground());
            scrollPane.getGutter().setBackground(textArea.getBackground());
            final Gutter.GutterBorder border = (Gutter.GutterBorder) scrollPane.getGutter().getBorder();
            border.setColor(AppearanceManager.getSeparatorColor());
        });

        if (content != null) {
            if (syntaxEditingStyle != null) {
                this.textArea.setSyntaxEditingStyle(syntaxEditingStyle);
            }
            // Text is set before the listener is attached below, so loading the initial content
            // does not mark the viewer changed.
            this.textArea.setText(content);
            // Collapses the selection to offset 0 so the caret starts at the top rather than where
            // setText left it.
            this.textArea.select(0, 0);
            // Line wrap, line numbers and whitespace markers follow user interface settings read
            // once here; later setting changes are not applied by this class.
            UserInterfaceConfiguration config = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
            this.textArea.setLineWrap(config.isLineWrap());
            this.scrollPane.setLineNumbersEnabled(config.isShowLineNumbers());
            this.textArea.setWhitespaceVisible(config.isShowWhitespace());

            final DocumentChangeListener documentListener = new DocumentChangeListener(this);
            this.textArea.getDocument().addDocumentListener(documentListener);
            // Without this, a later setDocument call would leave the listener on the discarded
            // document and edits would stop marking the viewer changed.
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
    public final void selectHit(@NonNull ModelNodeHit bo) {
        this.textArea.requestFocusInWindow();
        this.textArea.select(bo.getStart(), bo.getEnd());
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return this.scrollPane;
    }

    @Override
    public final void search(TransactionSearchEvent event) {
        // The search starts from the current selection; when it is hidden, or the area is
        // read-only with nothing selected, the search starts from offset 0 instead.
        int selectionStart = this.textArea.getSelectionStart();
        int selectionEnd = this.textArea.getSelectionEnd();
        if (!this.textArea.getCaret().isSelectionVisible() || (!this.textArea.isEditable() && selectionStart == selectionEnd)) {
            selectionStart = 0;
            selectionEnd = 0;
        }
        int textLength = this.textArea.getDocument().getLength();
        Pattern pattern = event.toPattern();
        try {
            if (event.getDirection() > 0) {
                // Only text after the selection is matched, so the current hit is skipped and
                // repeated searches advance.
                Matcher m = pattern.matcher((this.textArea.getText(selectionEnd, textLength - selectionEnd)));
                if (m.find()) {
                    // Match offsets are relative to the substring, so selectionEnd is added back:
                    // with selectionEnd 10 and a match at 3 to 7, the selection becomes 13 to 17.
                    int newStart = m.start() + selectionEnd;
                    int newEnd = m.end() + selectionEnd;
                    this.textArea.select(newStart, newEnd);
                    // Keeps the selection shown without focus, which also makes it the starting
                    // point for the next search.
                    this.textArea.getCaret().setSelectionVisible(true);
                } else if (selectionEnd > 0) {
                    // Wrap around and search from the beginning
                    m = pattern.matcher(this.textArea.getText());
                    if (m.find()) {
                        this.textArea.select(m.start(), m.end());
                        this.textArea.getCaret().setSelectionVisible(true);
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                } else {
                    // With selectionEnd 0 the first pass already covered the whole text, so no
                    // wrap is tried.
                    Toolkit.getDefaultToolkit().beep();
                }
            } else {
                // Backward search looks only at text before the selection start;
                // StackedMatchResult's advance decides which match in it is selected.
                String head = this.textArea.getText(0, selectionStart);
                StackedMatchResult m = new StackedMatchResult(pattern.matcher(head));
                if (m.advance()) {
                    this.textArea.select(m.start(), m.end());
                    this.textArea.getCaret().setSelectionVisible(true);
                } else if (selectionStart < textLength) {
                    String tail = this.textArea.getText();
                    m = new StackedMatchResult(pattern.matcher(tail));
                    if (m.advance()) {
                        int newStart = m.start();
                        int newEnd = m.end();
                        this.textArea.select(newStart, newEnd);
                        this.textArea.getCaret().setSelectionVisible(true);
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        } catch (BadLocationException error) {
            log.warn("Unexpected bad location when searching", error);
        }
    }
}
