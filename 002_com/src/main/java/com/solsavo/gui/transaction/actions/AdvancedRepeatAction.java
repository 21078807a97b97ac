/*
 * Opens a modal settings dialog that configures and starts a RepeatRunner over the chosen nodes.
 * The inner panel fills its fields from static values, checks and parses them in save(), stores
 * them back into those statics, copies them onto the runner and then runs it. Two listeners keep
 * the form in step with the user's input: one shows a warning for high concurrency and one reacts
 * to the "Use ranges" box. The statics are shared by every instance, so the last accepted settings
 * become the defaults for the next dialog.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.repeat.RepeatRunner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AdvancedRepeatAction extends AbstractAction
{
	/**
	 * These defaults are kept for the life of the class and are replaced only by a successful
	 * save(), not by cancelled or rejected input.
	 */
	static int savedIterations = 10;
	static int savedConcurrency = 1;
	static int savedMinRequestDelay = 0;
	static int savedMaxRequestDelay = 0;
	static int savedMinRepeatDelay = 0;
	static int savedMaxRepeatDelay = 0;
	static boolean savedNewSession = true;

	final RepeatRunner repeater;

	public AdvancedRepeatAction(ModelNode2[] nodes)
	{
		super("Repeat Advanced\u2026");
		// A null array leaves repeater null, and actionPerformed then does nothing; the
		// single-node constructor always passes a non-null array.
		this.repeater = (nodes == null ? null : new RepeatRunner(nodes));
	}

	public AdvancedRepeatAction(ModelNode2 node)
	{
		this(new ModelNode2[] { node });
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (this.repeater == null)
			return;

		{
			SettingsDialog dialog = new SettingsDialog(CharlesFrame.getInstance(), "Advanced Repeat", new MySettingsPanel(this));
			// Because the dialog is modal, setVisible blocks until it closes, and any run has
			// already been started from save() by then.
			dialog.setModal(true);
			dialog.setVisible(true);
		}
	}

  static class MySettingsPanel
    extends SettingsPanel
  {
    private final JTextField iterations = new JTextField();
    private final JTextField concurrency = new JTextField();
    private final JTextField minRequestDelay = new JTextField();
    final JTextField maxRequestDelay = new JTextField();
    private final JTextField minRepeatDelay = new JTextField();
    final JTextField maxRepeatDelay = new JTextField();
    private final JCheckBox newSession = new JCheckBox("Show results in a new Session");
    private final boolean isMultipleRequests;
    final AdvancedRepeatAction outer;
  
    MySettingsPanel(AdvancedRepeatAction paramAdvancedRepeatAction)
    {
      super("Advanced Repeat");
      this.outer = paramAdvancedRepeatAction;
      int numRequests = paramAdvancedRepeatAction.repeater.getRequestCount();
      // The request count decides whether the intra-request delay row is built at all and whether
      // its values reach the runner.
      this.isMultipleRequests = (numRequests > 1);
    
      this.iterations.setText(AdvancedRepeatAction.savedIterations + "");
      this.concurrency.setText(AdvancedRepeatAction.savedConcurrency + "");
      this.minRequestDelay.setText(AdvancedRepeatAction.savedMinRequestDelay + "");
      this.maxRequestDelay.setText(AdvancedRepeatAction.savedMaxRequestDelay + "");
      this.minRepeatDelay.setText(AdvancedRepeatAction.savedMinRepeatDelay + "");
      this.maxRepeatDelay.setText(AdvancedRepeatAction.savedMaxRepeatDelay + "");
      this.newSession.setSelected(AdvancedRepeatAction.savedNewSession);
    
      UIUtils.styleTextField(this.iterations);
      UIUtils.styleTextField(this.concurrency);
      UIUtils.styleTextField(this.minRequestDelay);
      UIUtils.styleTextField(this.maxRequestDelay);
      UIUtils.styleTextField(this.minRepeatDelay);
      UIUtils.styleTextField(this.maxRepeatDelay);
      UIUtils.styleCheckBox(this.newSession);
    
      JTextArea ta = FormUtils.createTextArea("Charles will create a new connection for each concurrent iteration, so using a high Concurrency will cause a large number of simultaneous connections to be established.", 200);
      // Uses the same threshold of 10 as ConcurrencyWarningListener, so the warning starts out
      // matching the stored concurrency.
      ta.setVisible(AdvancedRepeatAction.savedConcurrency >= 10);
      this.concurrency.getDocument().addDocumentListener(new ConcurrencyWarningListener(this, ta));
    
      // In this layout, hidemode 1 gives hidden components zero size, so hiding the max fields and
      // the warning shrinks the form.
      JPanel panel = new JPanel(FormUtils.createFormLayout("hidemode 1", null, false, false));
      panel.add(new JLabel("Source:"));
      panel.add(new JLabel(numRequests + (this.isMultipleRequests ? " requests" : " request")));
    
      panel.add(new JLabel("Iterations:"));
      panel.add(this.iterations, "width 100lp!");
      panel.add(new JLabel("Concurrency:"), "gap i");
      panel.add(this.concurrency, "width 100lp!");
    
      panel.add(ta, "skip, width 200lp!");
      panel.add(this.newSession, "skip");
    
      JLabel to1 = new JLabel("to");
    
      JLabel to2 = new JLabel("to");
      if (this.isMultipleRequests)
      {
        panel.add(new JLabel("Intra-Request delay (ms):"), "gap i, label");
        panel.add(this.minRequestDelay, "width 100lp!, split");
        panel.add(to1);
        panel.add(this.maxRequestDelay, "width 100lp!, wrap");
      }
      panel.add(new JLabel("Repeat delay (ms):"), "gap i, label");
      panel.add(this.minRepeatDelay, "width 100lp!, split");
      panel.add(to2);
      panel.add(this.maxRepeatDelay, "width 100lp!, wrap");
    
      // Ranges start switched on when a stored maximum is above zero. For example, a stored
      // maximum repeat delay of 500 shows both "to" labels and the max fields; the request maximum
      // counts only when that row is shown.
      boolean useRanges = (AdvancedRepeatAction.savedMaxRepeatDelay > 0) || (this.isMultipleRequests && AdvancedRepeatAction.savedMaxRequestDelay > 0);
    
      JCheckBox cb = new JCheckBox("Use ranges");
      cb.setSelected(useRanges);
      to1.setVisible(useRanges);
      this.maxRequestDelay.setVisible(useRanges);
      to2.setVisible(useRanges);
      this.maxRepeatDelay.setVisible(useRanges);
      panel.add(cb, "skip, span");
      cb.addItemListener(new RepeatDelayToggleListener(this, to1, to2));
      UIUtils.styleCheckBox(cb);
    
      add(panel);
    }
  
    @Override
    public boolean save()
    {
      try
      {
        // All six fields are parsed before anything else is checked, so a non-numeric or negative
        // value in any of them goes to the error message below and nothing is stored.
        int w = parseIntField(this.iterations);
        int c = parseIntField(this.concurrency);
        int mnr = parseIntField(this.minRequestDelay);
        int mxr = parseIntField(this.maxRequestDelay);
        int mni = parseIntField(this.minRepeatDelay);
        int mxi = parseIntField(this.maxRepeatDelay);
        // A zero or blank iteration or concurrency count is rejected silently: no message is shown
        // and the statics are left as they were.
        if ((w <= 0) || (c <= 0)) {
          return false;
        }
        // The raw request delays are stored even for a single request, so they come back the next
        // time several requests are chosen.
        AdvancedRepeatAction.savedIterations = w;
        AdvancedRepeatAction.savedConcurrency = c;
        AdvancedRepeatAction.savedMinRequestDelay = mnr;
        AdvancedRepeatAction.savedMaxRequestDelay = mxr;
        AdvancedRepeatAction.savedMinRepeatDelay = mni;
        AdvancedRepeatAction.savedMaxRepeatDelay = mxi;
        AdvancedRepeatAction.savedNewSession = this.newSession.isSelected();
      
        this.outer.repeater.setIterations(w);
        this.outer.repeater.setThreads(c);
        // With a single request the request-delay fields are never added to the panel but still
        // count as visible, so their text would be parsed; forcing 0 here keeps it away from the
        // runner.
        this.outer.repeater.setRequestDelayMin(this.isMultipleRequests ? mnr : 0);
        this.outer.repeater.setRequestDelayMax(this.isMultipleRequests ? mxr : 0);
        this.outer.repeater.setIterationDelayMin(mni);
        this.outer.repeater.setIterationDelayMax(mxi);
        if (this.newSession.isSelected()) {
          // The active session from the file manager is attached as the recording listener only
          // when the box is ticked; otherwise the runner keeps whatever listener it already had.
          this.outer.repeater.setRecordingListener(CharlesContext.getInstance().getFileManager().getActiveSession());
        }
        // The runner is started only after every setting above has been applied.
        this.outer.repeater.execute();
        return true;
      }
      catch (NumberFormatException ex)
      {
        // The dialog title comes from the action's NAME value, which is "Repeat Advanced…".
        ExtendedJOptionPane.showMessage(this, "Invalid input: " + ex.getMessage(), (String)this.outer.getValue("Name"), JOptionPane.ERROR_MESSAGE);
      }
      return false;
    }
  
    private static int parseIntField(JTextField tf)
    {
      // Hidden fields read as 0, so unticking "Use ranges" hides the max fields and turns both
      // maxima into 0.
      if (!tf.isVisible()) {
        return 0;
      }
      String s = tf.getText();
      if ((s == null) || (s.isEmpty())) {
        return 0;
      }
      // The text is not trimmed, so " 5" fails, and a value above Integer.MAX_VALUE also throws
      // NumberFormatException; both are reported by save().
      int i = Integer.parseInt(s);
      if (i < 0) {
        throw new NumberFormatException("Negative value: " + s);
      }
      return i;
    }
  }
}
