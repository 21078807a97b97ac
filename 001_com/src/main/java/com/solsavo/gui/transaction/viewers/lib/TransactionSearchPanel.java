/*
 * Find bar with match-case and regex toggles, a query field, and Find Next and Find Prev buttons;
 * it turns user input into search events for registered listeners. The toggles only record their
 * state in fields. The query is checked by validateQuery on every field edit and again before each
 * search. findNext and findPrevious send a TransactionSearchEvent with direction 1 or -1 and the
 * current flags to each TransactionSearchListener. Escape in the field instead calls
 * fireSearchChanged, which sends onSearchHidden. A theme listener keeps the border and background
 * in step with light and dark themes.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.TopLineBorder;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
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
    * Both flags start false and are copied into each event. Only the toggle buttons change them,
    * which is why the toggles start unselected.
    */
   private boolean matchCase;
   private boolean useRegex;

   public TransactionSearchPanel() {
      MigLayout layout = new MigLayout("ins 5 6 5 6, fill");
      this.setLayout(layout);
      final JToggleButton matchCaseBtn = new JToggleButton();
      matchCaseBtn.setToolTipText("Match Case");
      IconLoader.setButtonIcon(matchCaseBtn, "search-case", "ui");
      matchCaseBtn.putClientProperty("JButton.buttonType", "gradient");
      matchCaseBtn.setSelected(this.matchCase);
      final JToggleButton useRegexBtn = new JToggleButton();
      useRegexBtn.setToolTipText("Use Regex");
      IconLoader.setButtonIcon(useRegexBtn, "search-regex", "ui");
      useRegexBtn.putClientProperty("JButton.buttonType", "gradient");
      useRegexBtn.setSelected(this.useRegex);
      this.add(matchCaseBtn, "wmin 27lp");
      this.add(useRegexBtn, "wmin 27lp");
      this.searchField = new PlaceholderTextField();
      this.searchField.setPlaceholder("Text to find");
      this.searchField.setBorder(new EmptyBorder(0, 0, 0, 0));
      // A preferred width of Short.MAX_VALUE, together with the grow constraint, lets the field
      // take the spare width of the row.
      this.searchField.setPreferredSize(new Dimension(Short.MAX_VALUE, 0));
      this.searchField.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
      UIUtils.styleTextField(this.searchField);
      this.add(this.searchField, "grow");
      this.findNextButton = new JButton("Find Next");
      this.add(this.findNextButton, "wmin button");
      this.findPreviousButton = new JButton("Find Prev");
      this.add(this.findPreviousButton, "wmin button");
      // Runs on each theme change. The top divider colour depends on whether the theme is dark,
      // and the background comes from the theme's text background colour.
      ThemeUtils.registerThemeListener(this, (theme) -> {
         if (theme.isDark()) {
            this.setBorder(new TopLineBorder(new Color(64, 64, 64)));
         } else {
            this.setBorder(new TopLineBorder(new Color(237, 237, 237)));
         }

         this.setBackground(ThemeUtils.getThemeColor(this, "textBackground", "TextArea.background"));
         this.setOpaque(true);
      });
      matchCaseBtn.addActionListener((event) -> {
         this.matchCase = matchCaseBtn.isSelected();
      });
      useRegexBtn.addActionListener((event) -> {
         this.useRegex = useRegexBtn.isSelected();
      });
      // Pressing Enter in the field searches forward, the same as Find Next.
      this.searchField.addActionListener((event) -> {
         this.findNext();
      });
      this.searchField.getDocument().addDocumentListener(new SearchFieldListener(this));
      // Escape only acts while the field has focus. It notifies
      // listeners and leaves the text as it is.
      KeyStroke escapeKey = KeyStroke.getKeyStroke("ESCAPE");
      this.searchField.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKey, "escape");
      this.searchField.getActionMap().put("escape", new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent e) {
            TransactionSearchPanel.this.fireSearchChanged();
         }
      });
      this.findNextButton.addActionListener((event) -> {
         this.findNext();
      });
      this.findPreviousButton.addActionListener((event) -> {
         this.findPrevious();
      });
   }

   /**
    * Returns false when the focus request is sure to fail, for example when the field's window
    * cannot take focus.
    */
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
    * Plain-text queries always pass. In regex mode the text is compiled only to test its syntax:
    * "a(" fails, turns the text red and disables both buttons, while "a(b)" passes and restores
    * the inherited colour through setForeground(null). The boolean result gates findNext and
    * findPrevious.
    */
   final boolean validateQuery() {
      if (!this.useRegex) {
         this.searchField.setForeground(null);
         this.findNextButton.setEnabled(true);
         this.findPreviousButton.setEnabled(true);
         return true;
      } else {
         try {
            Pattern.compile(this.searchField.getText());
            this.searchField.setForeground(null);
            this.findNextButton.setEnabled(true);
            this.findPreviousButton.setEnabled(true);
            return true;
         } catch (PatternSyntaxException e) {
            this.searchField.setForeground(Color.red);
            this.findNextButton.setEnabled(false);
            this.findPreviousButton.setEnabled(false);
            return false;
         }
      }
   }

   /**
    * Sends a forward search (direction 1) with the current text and flags to each listener, or
    * does nothing when validateQuery fails. An empty query is not blocked here.
    */
   public void findNext() {
      if (this.validateQuery()) {
         TransactionSearchEvent event = new TransactionSearchEvent(this, this.searchField.getText(), 1, this.matchCase, this.useRegex);
         TransactionSearchListener[] listeners = this.events.getListeners(TransactionSearchListener.class);
         int count = listeners.length;

         for(int i = 0; i < count; ++i) {
            TransactionSearchListener listener = listeners[i];
            listener.onSearch(event);
         }

      }
   }

   /**
    * Same as findNext, but with direction -1 for a backward search.
    */
   public void findPrevious() {
      if (this.validateQuery()) {
         TransactionSearchEvent event = new TransactionSearchEvent(this, this.searchField.getText(), -1, this.matchCase, this.useRegex);
         TransactionSearchListener[] listeners = this.events.getListeners(TransactionSearchListener.class);
         int count = listeners.length;

         for(int i = 0; i < count; ++i) {
            TransactionSearchListener listener = listeners[i];
            listener.onSearch(event);
         }

      }
   }

   /**
    * Calls onSearchHidden on each listener. No event object is built and the query is not
    * validated.
    */
   final void fireSearchChanged() {
      TransactionSearchListener[] listeners = this.events.getListeners(TransactionSearchListener.class);
      int count = listeners.length;

      for(int i = 0; i < count; ++i) {
         TransactionSearchListener listener = listeners[i];
         listener.onSearchHidden();
      }

   }
}
