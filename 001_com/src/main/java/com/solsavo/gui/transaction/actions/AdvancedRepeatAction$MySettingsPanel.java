/*
 * Form for the Advanced Repeat dialog; its fields start from AdvancedRepeatAction's static values,
 * and save writes the parsed values back there so the next dialog opens with them. Save then
 * configures the owner's RepeatRunner, optionally gives it a new session as recording listener,
 * and starts it. The intra-request delay row is added only when the runner holds more than one
 * request. "Use ranges" switches the max fields and their "to" labels on and off through
 * DelayVisibilityListener, and a debounced listener on the concurrency field shows the connection
 * warning at 10 or more.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.Session2;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class AdvancedRepeatAction$MySettingsPanel extends SettingsPanel {
  private final JTextField iterations = new JTextField();
  private final JTextField concurrency = new JTextField();
  private final JTextField minRequestDelay = new JTextField();
  final JTextField maxRequestDelay = new JTextField();
  private final JTextField minRepeatDelay = new JTextField();
  final JTextField maxRepeatDelay = new JTextField();
  private final JCheckBox newSession = new JCheckBox("Show results in a new Session");
  /**
   * True when the runner holds more than one request; it decides both whether the intra-request
   * row is added and whether its values reach the runner.
   */
  private final boolean isMultipleRequests;
  final AdvancedRepeatAction owner;

  AdvancedRepeatAction$MySettingsPanel(final AdvancedRepeatAction owner) {
    super("Advanced Repeat");
    this.owner = owner;
    final int requestCount = owner.repeater.getRequestCount();
    isMultipleRequests = requestCount > 1;
    iterations.setText(AdvancedRepeatAction.iterations + "");
    concurrency.setText(AdvancedRepeatAction.concurrency + "");
    minRequestDelay.setText(AdvancedRepeatAction.minRequestDelay + "");
    maxRequestDelay.setText(AdvancedRepeatAction.maxRequestDelay + "");
    minRepeatDelay.setText(AdvancedRepeatAction.minRepeatDelay + "");
    maxRepeatDelay.setText(AdvancedRepeatAction.maxRepeatDelay + "");
    newSession.setSelected(com.solsavo.gui.transaction.actions.AdvancedRepeatAction.newSession);
    UIUtils.styleTextField(iterations);
    UIUtils.styleTextField(concurrency);
    UIUtils.styleTextField(minRequestDelay);
    UIUtils.styleTextField(maxRequestDelay);
    UIUtils.styleTextField(minRepeatDelay);
    UIUtils.styleTextField(maxRepeatDelay);
    UIUtils.styleCheckBox(newSession);
    final JTextArea concurrencyInfo = FormUtils.createScaledTextArea("Charles will create a new connection for each concurrent iteration, so using a high Concurrency will cause a large number of simultaneous connections to be established.", 200);
    // Starts with the same threshold the concurrency listener applies while typing: shown for a
    // saved value of 10 or more.
    concurrencyInfo.setVisible(com.solsavo.gui.transaction.actions.AdvancedRepeatAction.concurrency >= 10);
    concurrency.getDocument().addDocumentListener(new ConcurrencyDocumentListener(AdvancedRepeatAction$MySettingsPanel.this, owner, concurrencyInfo));
    final JPanel form = new JPanel(FormUtils.createCenteredLayout("hidemode 1"));
    form.add(new JLabel("Source:"));
    form.add(new JLabel(requestCount + (isMultipleRequests ? " requests" : " request")));
    form.add(new JLabel("Iterations:"));
    form.add(iterations, "width 100lp!");
    form.add(new JLabel("Concurrency:"), "gap i");
    form.add(concurrency, "width 100lp!");
    form.add(concurrencyInfo, "skip, width 200lp!");
    form.add(newSession, "skip");
    final JLabel minRequestDelayLabel = new JLabel("to");
    final JLabel minRepeatDelayLabel = new JLabel("to");
    // With a single request these fields are never added, but save still parses them; the runner
    // gets 0 for them instead.
    if (isMultipleRequests) {
      form.add(new JLabel("Intra-Request delay (ms):"), "gap i, label");
      form.add(minRequestDelay, "width 100lp!, split");
      form.add(minRequestDelayLabel);
      form.add(maxRequestDelay, "width 100lp!, wrap");
    }
    form.add(new JLabel("Repeat delay (ms):"), "gap i, label");
    form.add(minRepeatDelay, "width 100lp!, split");
    form.add(minRepeatDelayLabel);
    form.add(maxRepeatDelay, "width 100lp!, wrap");
    final JCheckBox specifyDelayRanges = new JCheckBox("Use ranges");
    // Range mode starts on when a saved max delay is positive, and the request max counts only
    // with multiple requests; for example maxRepeatDelay 0 and maxRequestDelay 50 with one request
    // gives false.
    final boolean doRange = AdvancedRepeatAction.maxRepeatDelay > 0 || isMultipleRequests && AdvancedRepeatAction.maxRequestDelay > 0;
    specifyDelayRanges.setSelected(doRange);
    // Only the max fields and their "to" labels are hidden; the min fields stay visible.
    minRequestDelayLabel.setVisible(doRange);
    maxRequestDelay.setVisible(doRange);
    minRepeatDelayLabel.setVisible(doRange);
    maxRepeatDelay.setVisible(doRange);
    form.add(specifyDelayRanges, "skip, span");
    specifyDelayRanges.addItemListener(new DelayVisibilityListener(AdvancedRepeatAction$MySettingsPanel.this, owner, minRequestDelayLabel, minRepeatDelayLabel));
    UIUtils.styleCheckBox(specifyDelayRanges);
    add(form);
  }

  @Override
  public boolean save() {
    try {
      // All six fields are parsed before anything is stored, so one bad field aborts the save with
      // statics and runner untouched; hidden fields read as 0, so with ranges off both max delays
      // are saved as 0.
      final int iterations = parseField(this.iterations);
      final int concurrency = parseField(this.concurrency);
      final int minRequestDelay = parseField(this.minRequestDelay);
      final int maxRequestDelay = parseField(this.maxRequestDelay);
      final int minRepeatDelay = parseField(this.minRepeatDelay);
      final int maxRepeatDelay = parseField(this.maxRepeatDelay);
      // An empty iterations or concurrency field parses to 0 and is rejected here, again before
      // any state changes.
      if (iterations <= 0 || concurrency <= 0) {
        return false;
      }
      AdvancedRepeatAction.iterations = iterations;
      AdvancedRepeatAction.concurrency = concurrency;
      AdvancedRepeatAction.minRequestDelay = minRequestDelay;
      AdvancedRepeatAction.maxRequestDelay = maxRequestDelay;
      AdvancedRepeatAction.minRepeatDelay = minRepeatDelay;
      AdvancedRepeatAction.maxRepeatDelay = maxRepeatDelay;
      com.solsavo.gui.transaction.actions.AdvancedRepeatAction.newSession = newSession.isSelected();
      owner.repeater.setIterations(iterations);
      owner.repeater.setThreads(concurrency);
      // For a single request the runner's request delays are forced to 0, while the statics keep
      // whatever was parsed.
      owner.repeater.setRequestDelayMin(isMultipleRequests ? minRequestDelay : 0);
      owner.repeater.setRequestDelayMax(isMultipleRequests ? maxRequestDelay : 0);
      owner.repeater.setIterationDelayMin(minRepeatDelay);
      owner.repeater.setIterationDelayMax(maxRepeatDelay);
      if (newSession.isSelected()) {
        // With the checkbox selected, a new session from the file manager becomes the repeater's
        // recording listener.
        final Session2 _newSession = CharlesContext.getInstance().getFileManager().newSession();
        owner.repeater.setRecordingListener(_newSession);
      }
      // Runs only after every setting and the optional recording listener are in place.
      owner.repeater.execute();
      return true;
    }
    catch (final NumberFormatException e) {
      // Shows the parse or negative-value message, with the action's name as the dialog title, and
      // keeps the dialog open by returning false.
      ExtendedJOptionPane.showMessage(AdvancedRepeatAction$MySettingsPanel.this, "Invalid input: " + e.getMessage(), (String)owner.getValue(Action.NAME), JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * Hidden, null or empty fields give 0; text that is not an integer throws from parseInt, and a
   * negative number throws too, for example "-5" gives "Negative value: -5".
   */
  private static int parseField(final JTextField field) {
    int value = 0;
    if (field.isVisible()) {
      final String s = field.getText();
      if (s != null && !s.isEmpty()) {
        value = Integer.parseInt(s);
        if (value < 0) {
          throw new NumberFormatException("Negative value: " + s);
        }
      }
    }
    return value;
  }
}
