package com.solsavo.tools.rewrite;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.ScrollableTextArea;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.Messages;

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
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import lombok.Generated;

import net.miginfocom.swing.MigLayout;

class RewriteRulePanel extends SettingsPanel {
	private final JCheckBox whereRequest;
	private final JCheckBox whereResponse;
	
	final JRadioButton replaceFirst;
	final JRadioButton replaceAll;
	
	final JCheckBox regexHeader;
	final JCheckBox regexValue;
	final JCheckBox matchWholeValue;
	final JCheckBox caseSensitive;
	final JTextField matchHeader;
	private final ScrollableTextArea matchValue;
	final JTextField newHeader;
	private final ScrollableTextArea newValue;
	
	private final JComboBox<String> ruleType;
	private RewriteRule rule;
	private final JTextArea matchHelp;
	
	private static final DigitsOnlyDocumentFilter validationFilter = new DigitsOnlyDocumentFilter();
	
	RewriteRulePanel() {
		super("Rewrite Action");
		setFills(false);		
		setHelp(Messages.get(Strings_.TOOLS_REWRITE_EDITOR_HELP));
		
		ruleType = new JComboBox<>();
		for (final var s : RewriteRule.getTypeNames()) {
			ruleType.addItem(s);
		}
		
		whereRequest = new JCheckBox("Request");
		whereResponse = new JCheckBox("Response");
		UIUtils.configureComponent(whereRequest);
		UIUtils.configureComponent(whereResponse);
		final JLabel matchHeaderLabel = new JLabel("Name:");
		matchHeader = new JTextField();
		matchValue = new ScrollableTextArea(100);
		matchValue.getTextArea().setLineWrap(true);
		
		regexHeader = new JCheckBox("Regex");
		regexValue = new JCheckBox("Regex");
		matchWholeValue = new JCheckBox("Match whole value");
		caseSensitive = new JCheckBox("Case sensitive");

		UIUtils.configureComponent(matchHeader);
		UIUtils.configureComponent(matchValue.getTextArea());
		UIUtils.configureComponent(regexHeader);
		UIUtils.configureComponent(regexValue);
		UIUtils.configureComponent(matchWholeValue);
		UIUtils.configureComponent(caseSensitive);

		matchHelp = FormUtils.createWrappingTextArea("");
		matchHelp.setForeground(Color.red);
		matchHelp.setVisible(false);
		
		final JLabel newHeaderLabel = new JLabel("Name:");
		newHeader = new JTextField();
		newValue = new ScrollableTextArea(100);
		newValue.getTextArea().setLineWrap(true);
		final ButtonGroup replaceType = new ButtonGroup();
		replaceFirst = new JRadioButton("Replace first");
		replaceAll = new JRadioButton("Replace all");
		replaceType.add(replaceFirst);
		replaceType.add(replaceAll);
		replaceAll.setSelected(true);

        UIUtils.configureComponent(newHeader);
        UIUtils.configureComponent(newValue.getTextArea());
		
		matchHeader.getDocument().addDocumentListener(new RewriteRuleDocumentListener(this));
		matchValue.getDocument().addDocumentListener(new MatchValueListener(this));
		regexHeader.addItemListener(new RegexHeaderListener(this));
		regexValue.addItemListener(new RegexValueListener(this));
		
		final JPanel p = new JPanel(FormUtils.createLayout(null, false, true));
		
		JPanel ps = new JPanel(new MigLayout(""));
		ps.add(new JLabel("Type:"), "label");
		ps.add(ruleType);
		p.add(ps);
		
		final JPanel wherePanel = new JPanel(new MigLayout("fill, ins " + UIUtils.getPanelInsets()));
        UIUtils.setTitledBorder(wherePanel, "Where");
		wherePanel.add(whereRequest);
		wherePanel.add(whereResponse);
		p.add(wherePanel, "grow");
		
		final JPanel matchPanel = new JPanel(new MigLayout("wrap,fill,ins " + UIUtils.getPanelInsets() + ", hidemode 3", "[label][fill,grow][pref:pref]"));
        UIUtils.setTitledBorder(matchPanel, "Match");
		matchPanel.add(FormUtils.createHelpLabel("Enter text to match or leave blank to match all."), "left,span,grow");
		matchPanel.add(matchHeaderLabel);
		matchPanel.add(matchHeader, "hmin pref");
		matchPanel.add(regexHeader);
		matchPanel.add(new JLabel("Value:"), "top");
		matchPanel.add(matchValue);
		matchPanel.add(regexValue);
		matchPanel.add(matchWholeValue, "skip 1,split 2,span");
		
		matchPanel.add(caseSensitive);
		matchPanel.add(matchHelp, "left,span,grow");
		p.add(matchPanel, "grow");
		
		final JPanel replacePanel = new JPanel(FormUtils.createFormLayout("ins " + UIUtils.getPanelInsets()));
        UIUtils.setTitledBorder(replacePanel, "Replace");
		replacePanel.add(newHeaderLabel);
		replacePanel.add(newHeader, "grow, hmin pref");
		replacePanel.add(new JLabel("Value:"), "top");
		replacePanel.add(newValue, "grow, hmax 150");
		replacePanel.add(replaceFirst, "skip 1,split 2,span");
		replacePanel.add(replaceAll);
		replacePanel.add(FormUtils.createHelpLabel("Enter new values or leave blank for no change. If using regex matches you may enter references to groups, eg. $1"), "left,span,grow");
		p.add(replacePanel, "grow");
		
		add(p);
		
		ruleType.addItemListener(new RuleTypeListener(this, wherePanel, matchPanel, replacePanel, matchHeaderLabel, newHeaderLabel));
	}
	
	private void applyValidationFilter(boolean apply) {
		final DocumentFilter filter = apply ? validationFilter : null;
		setFilter(matchValue.getDocument(), filter);
		setFilter(newValue.getDocument(), filter);
	}
	
	private static void setFilter(Document doc, DocumentFilter filter) {
		if (doc instanceof AbstractDocument)
			((AbstractDocument)doc).setDocumentFilter(filter);
	}

	final void validateMatchHeader() {
		if (regexHeader.isSelected()) {
			try {
				Pattern.compile(matchHeader.getText());
				showMatchError(null);
			} catch (PatternSyntaxException e) {
				showMatchError(e.getMessage());
			}
		} else showMatchError(null);
	}
	
	final void validateMatchValue() {
		if (regexValue.isSelected()) {
			try {
				Pattern.compile(matchValue.getText());
				showMatchError(null);
			} catch (PatternSyntaxException e) {
				showMatchError(e.getMessage());
			}
		} else showMatchError(null);
	}
	
	private void showMatchError(String message) {
		final boolean wasVisible = matchHelp.isVisible();
		final boolean visible = (message != null);
		matchHelp.setText(message);
		matchHelp.setVisible(visible);
		if (wasVisible || visible) {
			Dialog ancestor = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, matchHelp);
			if (ancestor != null) {
				Dimension ps = ancestor.getPreferredSize();
				ps.width = Math.max(ps.width, ancestor.getWidth());
				ancestor.setPreferredSize(ps);
				ancestor.pack();
				ancestor.setPreferredSize(null);
			}
		}
	}
	
	public @Override boolean preSave() throws SettingsException {
		final var rt = RewriteRule.typeCodeForName((String)ruleType.getSelectedItem());
		if (rt == -1) {
			throw new SettingsException("Type", "Please choose the rule type");
		}
		
		if (regexHeader.isSelected()) {
			try {
				Pattern.compile(matchHeader.getText());
			} catch (PatternSyntaxException e) {
				throw new SettingsException("Match Header", "Invalid regular expression");
			}
		}
		if (regexValue.isSelected()) {
			try {
				Pattern.compile(matchValue.getText());
			} catch (PatternSyntaxException e) {
				throw new SettingsException("Match Value", "Invalid regular expression");
			}
		}
		
		// type 11 replaces the status code
		if (rt == 11) {
			if (newValue.getText().isEmpty()) {
				throw new SettingsException("New Value", "Please enter a replacement status code");
			}
		}
		return super.preSave();
	}
	
	public @Override boolean save() {
		rule.setType(RewriteRule.typeCodeForName((String)ruleType.getSelectedItem()));
		rule.setOnRequest(whereRequest.isEnabled() ? whereRequest.isSelected() : false);
		rule.setOnResponse(whereResponse.isEnabled() ? whereResponse.isSelected() : false);
		
		rule.setMatchHeader(matchHeader.isEnabled() ? matchHeader.getText() : null);
		rule.setMatchValue(matchValue.isEnabled() ? matchValue.getText() : null);
		
		rule.setNewHeader(newHeader.isEnabled() ? newHeader.getText() : null);
		rule.setNewValue(newValue.isEnabled() ? newValue.getText() : null);
		
		rule.setRegexHeader(regexHeader.isEnabled() ? regexHeader.isSelected() : false);
		rule.setRegexValue(regexValue.isEnabled() ? regexValue.isSelected() : false);
		rule.setMatchWholeValue(matchWholeValue.isEnabled() ? matchWholeValue.isSelected() : false);
		rule.setCaseSensitive(caseSensitive.isEnabled() ? caseSensitive.isSelected() : false);

		// 1 replaces the first match, 2 replaces all
		int replaceMode = replaceFirst.isEnabled() ? (replaceFirst.isSelected() ? 1 : 2) : 2;
		rule.setReplaceMode(replaceMode);

		
		return true;
	}
	
	public void setRule(RewriteRule r) {
		rule = r;
		applyValidationFilter(r.getType() == 11);
		
		ruleType.setSelectedItem(RewriteRule.typeNameForCode(r.getType()));
		
		whereRequest.setSelected(r.isOnRequest());
		whereResponse.setSelected(r.isOnResponse());
		
		matchHeader.setText(r.getMatchHeader());
		matchValue.setText(r.getMatchValue());
		
		newHeader.setText(r.getNewHeader());
		newValue.setText(r.getNewValue());
		
		regexHeader.setSelected(r.isRegexHeader());
		regexValue.setSelected(r.isRegexValue());
		matchWholeValue.setSelected(r.isMatchWholeValue());
		caseSensitive.setSelected(r.isCaseSensitive());

		replaceAll.setSelected(r.getReplaceMode() == 2);
		replaceFirst.setSelected(r.getReplaceMode() == 1);
	}
	
	private void setPanelEnabled(JPanel panel, boolean enabled) {
		panel.setEnabled(enabled);
		for (final Component c : panel.getComponents()) {
			c.setEnabled(enabled);
			if (c instanceof JPanel) setPanelEnabled((JPanel)c, enabled);
		}
	}

	/* Lombok */
	public @Generated RewriteRule getRule() {
		return this.rule;
	}
}
