/*
 * Swing editor for a single rewrite rule. setRule loads a rule into the controls, preSave checks
 * the type and any regex fields, and save writes the controls back into that same rule object, so
 * setRule must come first. The name's Regex checkbox triggers validateHeaderRegex, and further
 * listeners are attached to the two match fields and the value's Regex checkbox; errors show in a
 * red area under the match group and the dialog is resized to fit. The listener on the type box
 * receives the where, match and replace groups and both Name labels. save stores a disabled
 * control as false or null, so whatever disables parts of the form decides what is kept.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.ScrollableTextArea;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.settings.SettingsPanel;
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

import lombok.Getter;

import net.miginfocom.swing.MigLayout;

class RewriteRulePanel extends SettingsPanel {
  private final JCheckBox whereRequest;
  private final JCheckBox whereResponse;
  private final JRadioButton replaceFirst;
  private final JRadioButton replaceAll;
  final JCheckBox regexHeader;
  private final JCheckBox regexValue;
  private final JCheckBox matchWholeValue;
  private final JCheckBox caseSensitive;
  final JTextField matchHeader;
  private final ScrollableTextArea matchValue;
  final JTextField newHeader;
  private final ScrollableTextArea newValue;
  private final JComboBox<String> ruleType;
  @Getter
  private RewriteRule rule;
  /**
   * Shared message area for both regex checks; it is hidden whenever there is no message to show.
   */
  private final JTextArea matchHelp;

  RewriteRulePanel() {
    super("Rewrite Action");
    setFills(false);
    setHelp(BundleUtils.getString(Strings_.TOOLS_REWRITE_EDITOR_HELP));
    ruleType = new JComboBox<>();
    String labels[];
    // Labels are added in the order getTypeLabels returns them; preSave rejects a selected label
    // that findTypeCode maps to -1.
    int length = (labels = RewriteRule.getTypeLabels()).length;
    for (int i = 0; i < length; i++) {
      String typeName = labels[i];
      ruleType.addItem(typeName);
    }

    whereRequest = new JCheckBox("Request");
    whereResponse = new JCheckBox("Response");
    UIUtils.styleCheckBox(whereRequest);
    UIUtils.styleCheckBox(whereResponse);
    JLabel name = new JLabel("Name:");
    matchHeader = new JTextField();
    matchValue = new ScrollableTextArea(100);
    regexHeader = new JCheckBox("Regex");
    regexValue = new JCheckBox("Regex");
    matchWholeValue = new JCheckBox("Match whole value");
    caseSensitive = new JCheckBox("Case sensitive");
    UIUtils.styleTextField(matchHeader);
    UIUtils.styleTextComponent(matchValue.getTextArea());
    UIUtils.styleCheckBox(regexHeader);
    UIUtils.styleCheckBox(regexValue);
    UIUtils.styleCheckBox(matchWholeValue);
    UIUtils.styleCheckBox(caseSensitive);
    matchHelp = FormUtils.createSmallMonospaceTextArea("");
    matchHelp.setForeground(Color.red);
    matchHelp.setVisible(false);
    JLabel newName = new JLabel("Name:");
    newHeader = new JTextField();
    newValue = new ScrollableTextArea(100);
    ButtonGroup group = new ButtonGroup();
    replaceFirst = new JRadioButton("Replace first");
    replaceAll = new JRadioButton("Replace all");
    group.add(replaceFirst);
    group.add(replaceAll);
    // Replace all is the default for a fresh panel; setRule overwrites it from the rule.
    replaceAll.setSelected(true);
    UIUtils.styleTextField(newHeader);
    UIUtils.styleTextComponent(newValue.getTextArea());
    // The document and item listeners are attached after every control exists, because the
    // validators they call read several controls.
    matchHeader.getDocument().addDocumentListener(new RulePanelUpdateListener(this));
    matchValue.getDocument().addDocumentListener(new RulePanelRefreshListener(this));
    regexHeader.addItemListener(new RegexHeaderListener(this));
    regexValue.addItemListener(new RegexValueListener(this));
    JPanel columns = new JPanel(FormUtils.createFlowLayout(null, false, true));
    JPanel column;
    (column = new JPanel(new MigLayout(""))).add(new JLabel("Type:"), "label");
    column.add(ruleType);
    columns.add(column);
    JPanel whereGroup = new JPanel(new MigLayout("fill, ins " + UIUtils.getDefaultInsets()));
    UIUtils.setGroupBoxTitle(whereGroup, "Where");
    whereGroup.add(whereRequest);
    whereGroup.add(whereResponse);
    columns.add(whereGroup, "grow");
    // Three columns: labels, a growing field, and a preferred-width column for the Regex
    // checkboxes; hidemode 3 makes the hidden error area take up no space.
    JPanel matchGroup = new JPanel(new MigLayout("wrap,fill,ins " + UIUtils.getDefaultInsets() + ", hidemode 3", "[label][fill,grow][pref:pref]"));
    UIUtils.setGroupBoxTitle(matchGroup, "Match");
    matchGroup.add(FormUtils.createWideTextArea("Enter text to match or leave blank to match all."), "left,span,grow");
    matchGroup.add(name);
    matchGroup.add(matchHeader, "hmin pref");
    matchGroup.add(regexHeader);
    matchGroup.add(new JLabel("Value:"), "top");
    matchGroup.add(matchValue);
    matchGroup.add(regexValue);
    // skip 1 leaves the label column empty, and split 2 puts both checkboxes together in the cell
    // after it.
    matchGroup.add(matchWholeValue, "skip 1,split 2,span");
    matchGroup.add(caseSensitive);
    matchGroup.add(matchHelp, "left,span,grow");
    columns.add(matchGroup, "grow");
    JPanel replaceGroup = new JPanel(FormUtils.createCenteredLayout("ins " + UIUtils.getDefaultInsets()));
    UIUtils.setGroupBoxTitle(replaceGroup, "Replace");
    replaceGroup.add(newName);
    replaceGroup.add(newHeader, "grow, hmin pref");
    replaceGroup.add(new JLabel("Value:"), "top");
    replaceGroup.add(newValue, "grow, hmax 150");
    replaceGroup.add(replaceFirst, "skip 1,split 2,span");
    replaceGroup.add(replaceAll);
    replaceGroup.add(FormUtils.createWideTextArea("Enter new values or leave blank for no change. If using regex matches you may enter references to groups, eg. $1"), "left,span,grow");
    columns.add(replaceGroup, "grow");
    add(columns);
    // Attached last, after all groups and labels exist; the items added earlier therefore produce
    // no events for it, while later selections, including the one made by setRule, do.
    ruleType.addItemListener(new RuleTypeItemListener(this, whereGroup, matchGroup, replaceGroup, name, newName));
  }

  /**
   * Both validators share one message area; the value check defers to the header check, so a
   * header error stays shown.
   */
  final void validateHeaderRegex() {
    if (regexHeader.isSelected()) {
      try {
        // An empty name compiles without error, so a blank field with Regex ticked shows no
        // message.
        Pattern.compile(matchHeader.getText());
        showHelp(null);
      } catch (PatternSyntaxException e) {
        showHelp(e.getMessage());
      }
    } else {
      showHelp(null);
    }
  }

  /**
   * When both patterns are invalid, only the value error is shown, because the header check is
   * skipped. When the value is valid or not a regex, the header check decides the message.
   */
  final void validateValueRegex() {
    if (regexValue.isSelected()) {
      try {
        Pattern.compile(matchValue.getText());
        validateHeaderRegex();
      } catch (PatternSyntaxException e) {
        showHelp(e.getMessage());
      }
    } else {
      validateHeaderRegex();
    }
  }

  private void showHelp(String message) {
    // Remembers whether the area was visible, so the dialog is repacked when a message appears,
    // changes or goes away, but not when the area stays hidden.
    boolean init = matchHelp.isVisible();
    boolean show = message != null;
    matchHelp.setText(message);
    matchHelp.setVisible(show);
    if (init || show) {
      // re-pack the enclosing dialog without letting it get narrower
      Dialog dialog;
      // With no dialog ancestor, for example before the panel is placed in one, only the text and
      // visibility change.
      if ((dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, matchHelp)) != null) {
        Dimension dimension;
        (dimension = dialog.getPreferredSize()).width = Math.max(dimension.width, dialog.getWidth());
        dialog.setPreferredSize(dimension);
        dialog.pack();
        // Clearing the override lets later preferred-size queries follow the content again.
        dialog.setPreferredSize(null);
      }
    }
  }

  @Override
  public boolean preSave() throws SettingsException {
    // Checks run in order (type, name pattern, value pattern), and the first failure throws, so
    // only one error is reported per save attempt.
    if (RewriteRule.findTypeCode((String) ruleType.getSelectedItem()) == -1) {
      throw new SettingsException("Type", "Please choose the rule type");
    }

    // Same checks as the live validators, but here a bad pattern blocks saving instead of just
    // showing a message.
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

    return super.preSave();
  }

  @Override
  public boolean save() {
    rule.setRuleType(RewriteRule.findTypeCode((String) ruleType.getSelectedItem()));
    // Each flag is stored true only when its control is both enabled and selected, so a ticked but
    // disabled box saves false.
    rule.setRequestRule(whereRequest.isEnabled() && whereRequest.isSelected());
    rule.setResponseRule(whereResponse.isEnabled() && whereResponse.isSelected());
    // A disabled text control saves null, not its visible text.
    rule.setMatchHeader(matchHeader.isEnabled() ? matchHeader.getText() : null);
    rule.setMatchValue(matchValue.isEnabled() ? matchValue.getText() : null);
    rule.setNewHeader(newHeader.isEnabled() ? newHeader.getText() : null);
    rule.setNewValue(newValue.isEnabled() ? newValue.getText() : null);
    rule.setMatchHeaderRegex(regexHeader.isEnabled() && regexHeader.isSelected());
    rule.setMatchValueRegex(regexValue.isEnabled() && regexValue.isSelected());
    rule.setMatchWholeValue(matchWholeValue.isEnabled() && matchWholeValue.isSelected());
    rule.setCaseSensitive(caseSensitive.isEnabled() && caseSensitive.isSelected());
    // Append is stored unless Replace first is both enabled and selected, so disabled radio
    // buttons always save append; this mirrors setRule, where append selects Replace all.
    int i = RewriteRule.REPLACE_TYPE_APPEND;
    if (replaceFirst.isEnabled() && replaceFirst.isSelected()) {
      i = RewriteRule.REPLACE_TYPE_REPLACE;
    }

    rule.setReplaceType(i);
    // Always reports success; validation failures are raised by preSave instead.
    return true;
  }

  public void setRule(RewriteRule rule) {
    this.rule = rule;
    // Selecting the label fires the type box's item listener, which was attached in the
    // constructor.
    ruleType.setSelectedItem(RewriteRule.labelForCode(rule.getRuleType()));
    whereRequest.setSelected(rule.isRequestRule());
    whereResponse.setSelected(rule.isResponseRule());
    matchHeader.setText(rule.getMatchHeader());
    matchValue.setText(rule.getMatchValue());
    newHeader.setText(rule.getNewHeader());
    newValue.setText(rule.getNewValue());
    regexHeader.setSelected(rule.isMatchHeaderRegex());
    regexValue.setSelected(rule.isMatchValueRegex());
    matchWholeValue.setSelected(rule.isMatchWholeValue());
    caseSensitive.setSelected(rule.resolveCaseSensitive());
    // Both buttons are set. A replace type other than these two leaves the earlier selection, because
    // deselecting a grouped radio button does not clear it.
    replaceAll.setSelected(rule.getReplaceType() == RewriteRule.REPLACE_TYPE_APPEND);
    replaceFirst.setSelected(rule.getReplaceType() == RewriteRule.REPLACE_TYPE_REPLACE);
  }

  /**
   * Sets the enabled state on the panel and each direct child, and recurses only into children
   * that are JPanels; other containers are toggled themselves but their contents are not.
   */
  final void setEnabledRecursively(JPanel panel, boolean enabled) {
    panel.setEnabled(enabled);
    Component components[];
    int length = (components = panel.getComponents()).length;
    for (int i = 0; i < length; i++) {
      Component component;
      (component = components[i]).setEnabled(enabled);
      if (component instanceof JPanel) {
        setEnabledRecursively((JPanel) component, enabled);
      }
    }
  }
}
