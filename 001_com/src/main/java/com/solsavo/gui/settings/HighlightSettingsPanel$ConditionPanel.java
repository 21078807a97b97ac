package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.config.CategoryCondition;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;

/**
 * Editor for one CategoryCondition: its type, header name, value and match options.
 */
class HighlightSettingsPanel$ConditionPanel extends AbstractSettingsFormPanel<CategoryCondition> {
    private CategoryCondition condition;

    private final JComboBox<CategoryConfiguration.ConditionType> type = new JComboBox<>(CategoryConfiguration.ConditionType.values());
    final JTextField name = new JTextField();
    private final JTextField value = new JTextField();
    private final JCheckBox regex = new JCheckBox("Regex");
    private final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
    private final JCheckBox matchWholeValue = new JCheckBox("Match whole value");
    private final JRadioButton matches = new JRadioButton("Matches");
    private final JRadioButton doesNotMatch = new JRadioButton("Does not match"); // aka negated

    private final JTextArea matchHelp;

    HighlightSettingsPanel$ConditionPanel(Component parent) {
        super("Edit Condition", parent);
        setPreferredSize(new Dimension(400, 0));
        // With hidemode 3, hidden components such as matchHelp take no space in the layout.
        setLayout(FormUtils.createCenteredLayout("ins " + UIUtils.getDefaultInsets() + ",hidemode 3"));
        setHelp(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_EDITOR_HELP));

        matchHelp = FormUtils.createSmallMonospaceTextArea("");
        matchHelp.setForeground(Color.red);
        matchHelp.setVisible(false);
        value.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            // every edit rechecks the regex
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                validateRegex();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                validateRegex();
            }

            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
        regex.addItemListener(new ConditionPanelItemListener(this));


        final ButtonGroup bg = new ButtonGroup();
        bg.add(matches);
        bg.add(doesNotMatch);
        // The ButtonGroup keeps exactly one of Matches and Does not match selected. New conditions
        // start as Matches.
        matches.setSelected(true);

        add(new JLabel("Type:"), "label");
        add(type);
        add(new EnableAwareJLabel("Name:", name), "label");
        add(name, new CC().grow());
        add(matches, "skip 1,split 2,span");
        add(doesNotMatch);
        add(new JLabel("Value:"), "label");
        add(value, new CC().grow());
        add(regex, "skip 1,split 3,span");
        add(matchWholeValue);
        add(caseSensitive);
        add(matchHelp, "left,span,grow");

        UIUtils.styleTextField(name);
        UIUtils.styleTextField(value);

        UIUtils.styleCheckBox(regex);
        UIUtils.styleCheckBox(matchWholeValue);
        UIUtils.styleCheckBox(caseSensitive);

        final String blurb = BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_EDITOR_BLURB);
        if (blurb != null && blurb.length() > 0) {
            final JPanel blurbPanel = new JPanel(FormUtils.createZeroInsetLayout());
            blurbPanel.add(FormUtils.createWideTextArea(blurb), "width 400lp!, left");
            add(blurbPanel);
        }

        // Added before the default is set, so a change to RESPONSE_CODE reaches the listener. If
        // the combo already shows that type, no item event fires.
        type.addItemListener(new ConditionTypeItemListener(this));
        type.setSelectedItem(CategoryConfiguration.ConditionType.RESPONSE_CODE);
    };

    /**
     * Shows the compile error for the value when Regex is on. Otherwise, or when the pattern
     * compiles, the message is hidden. An empty value compiles.
     */
    final void validateRegex() {
        if (regex.isSelected()) {
            try {
                Pattern.compile(value.getText());
                showMatchHelp(null);
            } catch (PatternSyntaxException e) {
                showMatchHelp(e.getMessage());
            }
        } else {
            showMatchHelp(null);
        }
    }

    private void showMatchHelp(String string) {
        final boolean prevVisible = matchHelp.isVisible();
        final boolean visible = string != null;
        matchHelp.setText(string);
        matchHelp.setVisible(visible);

        // resize the enclosing dialog so the message fits, never narrowing it
        if (prevVisible || visible) {
            // No dialog ancestor, as before the panel is shown, means no resize.
            final Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, matchHelp);
            if (dialog != null) {
                Dimension preferredSize = dialog.getPreferredSize();
                // pack() then recomputes the height for the message while the width stays at least
                // the current size. The preferred size is cleared afterwards so later packs are
                // not pinned to it.
                preferredSize.width = Math.max(preferredSize.width, dialog.getWidth());
                dialog.setPreferredSize(preferredSize);
                dialog.pack();
                dialog.setPreferredSize(null);
            }
        }
    }

    @Override
    public void setValue(CategoryCondition value) {
        condition = value;
        // A condition without a type falls back to RESPONSE_CODE, the same default as a new panel.
        type.setSelectedItem(condition.getType() != null ? condition.getType() : CategoryConfiguration.ConditionType.RESPONSE_CODE);
        name.setText(condition.getHeaderName());
        this.value.setText(condition.getValue());
        regex.setSelected(condition.isRegex());
        caseSensitive.setSelected(condition.isCaseSensitive());
        matchWholeValue.setSelected(condition.isMatchWholeValue());
        // In a ButtonGroup only selecting takes effect. Passing false leaves the current choice,
        // which on a fresh panel is Matches.
        doesNotMatch.setSelected(condition.isNegated());
    }

    @Override
    public CategoryCondition getValue() {
        return condition;
    }

    @Override
    public boolean preSave() throws SettingsException {
        return super.preSave();
    }

    @Override
    public boolean save() {
        // All fields are written whatever the type, so the header name is stored even for types
        // whose table cell omits it.
        condition.setType((CategoryConfiguration.ConditionType) type.getSelectedItem());
        condition.setHeaderName(name.getText());
        condition.setValue(value.getText());
        condition.setRegex(regex.isSelected());
        condition.setCaseSensitive(caseSensitive.isSelected());
        condition.setMatchWholeValue(matchWholeValue.isSelected());
        condition.setNegated(doesNotMatch.isSelected());
        return true;
    }
}
