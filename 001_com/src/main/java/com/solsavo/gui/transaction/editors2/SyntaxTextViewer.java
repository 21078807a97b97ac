/*
 * Shows transaction text in an RSyntaxTextArea wrapped in an RTextScrollPane, and hands out the
 * scroll pane as the viewer's component. A theme listener reloads the light or dark syntax theme
 * whenever the appearance changes. When text is supplied, the constructor applies the syntax style
 * and the user's display settings, then installs the dirty-tracking listeners. onSearch selects
 * the next or previous regex match, wraps around once, and beeps when there is no match.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.CharlesContext;
import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.treetable.ConsumerMouseListener;
import com.solsavo.gui.transaction.viewers.lib.SearchableViewerContent;
import com.solsavo.gui.transaction.viewers.lib.TransactionSearchEvent;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.MonospacedFonts;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.StackedMatchResult;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import java.awt.Toolkit;
import java.io.IOException;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Uses a fixed topic string rather than this class's name, so its warnings are logged under that
 * topic.
 */
@Slf4j(topic = "com.solsavo.gui.transaction.viewers.RSyntaxTextAreaEditorPaneHelper")
public class SyntaxTextViewer extends TextEditorBase implements SearchableViewerContent
{
	private final @NonNull RSyntaxTextArea   textArea;

	private final @NonNull RTextScrollPane scrollPane;

	/**
	 * A null text leaves the area empty, ignores syntax and skips the user settings and dirty
	 * tracking. A null syntax keeps the area's default style.
	 */
	public SyntaxTextViewer(@NonNull TransactionRecord transaction, TransactionSide kind, boolean editable, String text, String syntax)
	{
		super(transaction, kind);

		this.textArea = new RSyntaxTextArea();
		UIUtils.styleTextComponentWithFont(this.textArea, true);

		// Set a few defaults on the component
		this.textArea.setTabSize(4);
		this.textArea.setCodeFoldingEnabled(true);
		this.textArea.setEditable(editable);
		this.textArea.setHighlightCurrentLine(false);
		// Removing the built-in menu lets the popup triggers forwarded below open the viewer's own
		// menu instead.
		this.textArea.setPopupMenu(null);
		this.textArea.setBracketMatchingEnabled(true);
		this.textArea.setOpaque(true);

		this.scrollPane = new RTextScrollPane(this.textArea);
		this.scrollPane.getGutter().setSpacingBetweenLineNumbersAndFoldIndicator(2);
		this.scrollPane.getGutter().setLineNumberFont(MonospacedFonts.loadFont("Panel"));
		UIUtils.makeScrollPaneTransparent(this.scrollPane);
		// The viewer's context menu listens on the scroll pane; popup triggers on the text are passed
		// on to it, so the menu opens over the text.
		this.textArea.addMouseListener(new ConsumerMouseListener(e -> {
			if (e.isPopupTrigger())
				this.scrollPane.dispatchEvent(e);
		}));

		// The stream is closed by try-with-resources. On an IOException only a warning is logged,
		// and the colour steps after it still run.
		ThemeUtils.registerThemeListener(this.textArea, event -> {
			var  darkApparentScheme = ThemeUtils.isDarkAppearance(textArea);
			var  themePath          = darkApparentScheme ? "org/fife/ui/rsyntaxtextarea/themes/dark.xml" : "org/fife/ui/rsyntaxtextarea/themes/default.xml";

			try (var is = Thread.currentThread().getContextClassLoader().getResourceAsStream(themePath))
			{
				var theme = Theme.load(is, MonospacedFonts.loadFont("TextArea"));
				theme.apply(this.textArea);
			}
			catch(IOException e)
			{
				log.warn("Failed to load theme", e);
			}

			// A fresh JTextArea supplies the look-and-feel's default text colours, replacing the
			// theme's background and foreground. The gutter then follows the new background.
			var  jtx = new JTextArea();
			this.textArea.setBackground(jtx.getBackground());
			this.textArea.setForeground(jtx.getForeground());
			this.scrollPane.getGutter().setBackground(this.textArea.getBackground());
			((Gutter.GutterBorder) this.scrollPane.getGutter().getBorder()).setColor(ThemeUtils.getSeparatorColor());
		});

		// Set the text and apply the user's editor settings
		if(text != null)
		{
			if(syntax != null)
				this.textArea.setSyntaxEditingStyle(syntax);
			
			this.textArea.setText(text);
			// Leaves the caret at offset 0 with an empty selection, so a read-only viewer's first
			// search starts from the top.
			this.textArea.select(0, 0);

			// Settings are read once here; later changes to them do not affect this viewer.
			var  configuration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();

			this.textArea.setLineWrap(configuration.isLineWrap());
			this.scrollPane.setLineNumbersEnabled(configuration.isShowLineNumbers());
			this.textArea.setWhitespaceVisible(configuration.isShowWhitespace());

			// Added after setText, so loading the initial text does not mark the viewer dirty.
			DocumentListener dirtyListener = new DirtyMarkingListener(this);
			this.textArea.getDocument().addDocumentListener(dirtyListener);
			this.textArea.addPropertyChangeListener("document", new DocumentSwapListener(this, dirtyListener));
		}
		else
			this.textArea.setText(null);
	}

	@Override
	protected final JTextComponent getTextComponent()
	{
		return this.textArea;
	}

	@Override
	public final void bindSearch(@NonNull SearchHit hit)
	{
		// Hit start and end are document offsets; select clamps them to the document range.
		this.textArea.requestFocusInWindow();
		this.textArea.select(hit.getStart(), hit.getEnd());
	}

	@Override
	public final @NonNull JComponent createComponent()
	{
		// Returning the scroll pane rather than the text area keeps the gutter with line numbers
		// and fold indicators visible.
		return this.scrollPane;
	}

	@Override
	public final void onSearch(TransactionSearchEvent e)
	{
		int selectStart = this.textArea.getSelectionStart();
		int selectEnd   = this.textArea.getSelectionEnd();

		// Search from the top of the text when the selection is not visible,
		// or when a read-only text area has no selection. Otherwise the search
		// continues from the current selection.
		if(
			(this.textArea.getCaret().isSelectionVisible() == false) ||
			(!this.textArea.isEditable() && (selectStart == selectEnd))
		)
		{
			selectStart = 0;
			selectEnd   = 0;
		}

		final int  length  = this.textArea.getDocument().getLength();
		var  pattern = e.toPattern();

		try
		{
			// Any non-positive direction searches backwards.
			if(e.getDirection() > 0)
			{
				Matcher m;
				// Searches only the text after the selection end, so the current match is not
				// found again. Offsets are relative to that substring; with selectEnd 10 and a
				// match at 3..7, the selection becomes 13..17.
				if((m = pattern.matcher(this.textArea.getText(selectEnd, length-selectEnd))).find())
				{
					var  start = m.start()+selectEnd;
					var  end   = m.end()+selectEnd;

					this.textArea.select(start, end);
					// Keeps the selection shown even without focus, so the next search continues
					// from this match.
					this.textArea.getCaret().setSelectionVisible(true);
				}
				else if(selectEnd > 0)
				{
					Matcher m2;
					// Wraps around to the whole text. When selectEnd is 0, the first search
					// already covered all of it, so the code beeps instead.
					if((m2 = pattern.matcher(this.textArea.getText())).find())
					{
						var  start = m2.start();
						var  end   = m2.end();

						this.textArea.select(start, end);
						this.textArea.getCaret().setSelectionVisible(true);
					}
					else
						Toolkit.getDefaultToolkit().beep();
				}
				else
					Toolkit.getDefaultToolkit().beep();
			}
			else
			{
				// Search backwards only in the text before the selection start,
				// then wrap around to the whole text.
				var  text = this.textArea.getText(0, selectStart);

				StackedMatchResult m;
				// The searched text starts at offset 0, so the match offsets need no adjustment.
				if((m = new StackedMatchResult(pattern.matcher(text))).advance())
				{
					var  start = m.start();
					var  end   = m.end();

					this.textArea.select(start, end);
					this.textArea.getCaret().setSelectionVisible(true);
				}
				else if(selectStart < length)
				{
					// Wraps around to the whole text. When selectStart equals the length, the
					// prefix already was the whole text, so the code beeps instead.
					var  text2 = this.textArea.getText();

					StackedMatchResult m2;

					if((m2 = new StackedMatchResult(pattern.matcher(text2))).advance())
					{
						var  start = m2.start();
						var  end   = m2.end();

						this.textArea.select(start, end);
						this.textArea.getCaret().setSelectionVisible(true);
					}
					else
						Toolkit.getDefaultToolkit().beep();
				}
				else
					Toolkit.getDefaultToolkit().beep();
			}
		}
		catch(BadLocationException ex)
		{
			// Offsets come from the current selection and document length, so getText is not
			// expected to reject them.
			log.warn("Unexpected bad location when searching", ex);
		}
	}
}
