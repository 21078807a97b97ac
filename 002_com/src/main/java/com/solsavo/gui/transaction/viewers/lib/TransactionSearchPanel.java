/*
 * Search bar with match case and regex toggles, a text field, and find next and find previous
 * buttons. Each find first checks the query, then builds a TransactionSearchEvent from the current
 * text and toggle state and hands it to every registered TransactionSearchListener. Pressing
 * Escape in the field tells them the search was cancelled. The check also runs on each text
 * change, marking an invalid regex red and disabling the buttons.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.TopLineBorder;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.gui.utils.LookUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionSearchPanel extends JPanel {
	
	private final @NonNull PlaceholderTextField searchField;
	private final @NonNull JButton findNextButton;
	private final @NonNull JButton findPreviousButton;
	
	private final @NonNull EventListenerList events = new EventListenerList();
	
	/**
	 * These mirror the toggle buttons; they start false and are updated by the buttons' action
	 * listeners.
	 */
	private boolean matchCase;
	private boolean useRegex;
	
	public TransactionSearchPanel() {
		super();
		setLayout(new MigLayout("ins 5 6 5 6, fill"));
		
		JToggleButton btnMatchCase;
		(btnMatchCase = new JToggleButton()).setToolTipText("Match Case");
		IconLoader.setButtonIcon(btnMatchCase, "search-case", "ui");
		btnMatchCase.putClientProperty("JButton.buttonType", "gradient"); //$NON-NLS-1$ //$NON-NLS-2$
		btnMatchCase.setSelected(this.matchCase);
		JToggleButton btnRegex;
		(btnRegex = new JToggleButton()).setToolTipText("Use Regex");
		IconLoader.setButtonIcon(btnRegex, "search-regex", "ui");
		btnRegex.putClientProperty("JButton.buttonType", "gradient"); //$NON-NLS-1$ //$NON-NLS-2$
		btnRegex.setSelected(this.useRegex);
		add(btnMatchCase, "wmin 27lp");
		add(btnRegex, "wmin 27lp");
		
		searchField = new PlaceholderTextField();
		searchField.setPlaceholder("Text to find");
		searchField.setBorder(new EmptyBorder(0, 0, 0, 0));
		// A preferred width of 32767 together with the grow constraint makes the field take all
		// the spare width in the row.
		searchField.setPreferredSize(new Dimension(32767, 0));
		searchField.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
		UIUtils.styleTextField(searchField);
		add(searchField, "grow");
		
		findNextButton = new JButton("Find Next");
		add(findNextButton, "wmin button");
		findPreviousButton = new JButton("Find Prev");
		add(findPreviousButton, "wmin button");
		
		// The appearance callback's flag picks a dark (64,64,64) or a light (237,237,237) top
		// line, and the background follows the text background colour.
		LookUtils.addAppearanceListener(this, (pair) -> {
			if (pair.getFlag()) {
				this.setBorder(new TopLineBorder(new Color(64, 64, 64)));
			}
			else {
				this.setBorder(new TopLineBorder(new Color(237, 237, 237)));
			}
			this.setBackground(LookUtils.getColor(this, "textBackground", "TextArea.background"));
			this.setOpaque(true);
		});
		
		/*
		 * Listeners
		 */
		btnMatchCase.addActionListener(event -> TransactionSearchPanel.this.matchCase = btnMatchCase.isSelected());
		// Toggling regex only updates the flag; the check runs again on the next text change or
		// find, so switching regex on with an invalid pattern shows no red until then.
		btnRegex.addActionListener(event -> TransactionSearchPanel.this.useRegex = btnRegex.isSelected());
		// Pressing Enter in the field acts like Find Next.
		searchField.addActionListener(event -> TransactionSearchPanel.this.findNext());
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		// Escape is bound only while the field has focus, and it fires searchCancelled to the
		// listeners.
		KeyStroke escape = KeyStroke.getKeyStroke("ESCAPE");
		searchField.getInputMap(WHEN_FOCUSED).put(escape, "escape");
		searchField.getActionMap().put("escape", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent event) {
				TransactionSearchPanel.this.fireEscape();
			}
			
		});
		findNextButton.addActionListener(event -> TransactionSearchPanel.this.findNext());
		findPreviousButton.addActionListener(event -> TransactionSearchPanel.this.findPrevious());
	}
	
	public boolean focusSearchField() {
		return this.searchField.requestFocusInWindow();
	}
	
	public boolean isSearchFieldFocused() {
		return this.searchField.isFocusOwner();
	}
	
	public void addSearchListener(TransactionSearchListener listener) {
		this.events.add(TransactionSearchListener.class, listener);
	}
	
	public void removeSearchListener(TransactionSearchListener listener) {
		this.events.remove(TransactionSearchListener.class, listener);
	}
	
	/**
	 * A plain-text query is always valid. A regex is checked by compiling it without flags: e.g.
	 * "a(" throws PatternSyntaxException, which turns the text red, disables both buttons and
	 * returns false. A null foreground makes the field use its inherited colour.
	 */
	final boolean validateQuery() {
		if (!this.useRegex) {
			this.searchField.setForeground(null);
			this.findNextButton.setEnabled(true);
			this.findPreviousButton.setEnabled(true);
			return true;
		}
		else {
			try {
				Pattern.compile(this.searchField.getText());
				this.searchField.setForeground(null);
				this.findNextButton.setEnabled(true);
				this.findPreviousButton.setEnabled(true);
				return true;
			} catch ( PatternSyntaxException e ) {
				this.searchField.setForeground(Color.red);
				this.findNextButton.setEnabled(false);
				this.findPreviousButton.setEnabled(false);
				return false;
			}
		}
	}
	
	public void findNext() {
		// An invalid query sends no event.
		if (!this.validateQuery()) {
			return;
		}
		// Direction 1 means forward, and the listeners are taken as an array when the search
		// fires.
		TransactionSearchEvent event = new TransactionSearchEvent(this, searchField.getText(), 1, this.matchCase, this.useRegex);
		for (final TransactionSearchListener listener : this.events.getListeners(TransactionSearchListener.class))
			listener.searchPerformed(event);
	}
	
	public void findPrevious() {
		if (!this.validateQuery()) {
			return;
		}
		// Same as findNext, but with direction -1.
		TransactionSearchEvent event = new TransactionSearchEvent(this, searchField.getText(), -1, this.matchCase, this.useRegex);
		for (final TransactionSearchListener listener : this.events.getListeners(TransactionSearchListener.class))
			listener.searchPerformed(event);
	}
	
	/**
	 * Called by the Escape key binding.
	 */
	final void fireEscape() {
		for (final TransactionSearchListener listener : this.events.getListeners(TransactionSearchListener.class))
			listener.searchCancelled();
	}

}
