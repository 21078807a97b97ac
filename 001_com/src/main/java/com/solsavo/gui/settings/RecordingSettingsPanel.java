/*
 * Groups three settings pages that edit one RecordingConfiguration: a limits page, an
 * exclude-hosts page and an include-hosts page. The outer object builds the pages and hands them
 * out; each page keeps a link back to it, and saving or loading through any page runs the export
 * or apply step of all three, limits first, then exclude, then include. Caps use sentinels, 0 for
 * no request cap and -1 for no message cap, and host lists are shown sorted with
 * LocationMatchComparator.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.net.LocationMatchComparator;
import com.xk72.util.BeanUtils;

import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Compound settings panel for recording.
 */
public class RecordingSettingsPanel
{
  /**
   * Package-visible so each page's fan-out can reach its siblings through the outer link.
   */
  final LimitsPanel limitsPanel;
  final ExcludePanel excludePanel;
  final IncludePanel includePanel;
  
  public RecordingSettingsPanel()
  {
    // Each page stores this outer object while its field here is still unassigned, so no fan-out
    // may run until all three assignments finish.
    limitsPanel = new LimitsPanel(this);
    excludePanel = new ExcludePanel(this);
    includePanel = new IncludePanel(this);
  }
  
  /**
   * Pages come back in limits, include, exclude order, which differs from the order the fan-out
   * follows; a new array is built on each call.
   */
  public final SettingsPanel[] getPanels()
  {
    return new SettingsPanel[] {
      limitsPanel, includePanel, excludePanel
    };
  }

  /**
   * Shared base for the three pages; its two configuration hooks write to or read from every page,
   * not only the one being saved.
   */
  static abstract class AbstractRecordingSettingsPanel extends AbstractImportExportSettingsPanel<RecordingConfiguration> {
    final RecordingSettingsPanel outer;

    AbstractRecordingSettingsPanel(RecordingSettingsPanel outer, String name) {
      super(name);
      this.outer = outer;
    }

    /**
     * Sections go into the same object in a fixed order; each page calls different setters, so one
     * section does not overwrite another.
     */
    @Override
    protected void updateConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
      this.outer.limitsPanel.internalExportToConfiguration(recordingConfiguration);
      this.outer.excludePanel.internalExportToConfiguration(recordingConfiguration);
      this.outer.includePanel.internalExportToConfiguration(recordingConfiguration);
    }

    /**
     * Loading refreshes all three pages from one configuration, so they show the same source
     * together.
     */
    @Override
    protected void applyConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
      this.outer.limitsPanel.internalApplyConfiguration(recordingConfiguration);
      this.outer.excludePanel.internalApplyConfiguration(recordingConfiguration);
      this.outer.includePanel.internalApplyConfiguration(recordingConfiguration);
    }

    @Override
    protected void configurationUpdated() {
    }

    @Override
    protected @NonNull RecordingConfiguration getConfiguration() {
      // ctx is inherited; this returns the stored recording configuration as the context gives it.
      return ctx.getConfiguration().getRecordingConfiguration();
    }

    @Override
    protected @NonNull RecordingConfiguration newConfiguration() {
      return new RecordingConfiguration();
    }
  }

  /**
   * Holds the size limit and the two optional caps; its checkboxes and cap fields are
   * package-visible for the item listeners built in its constructor.
   */
  static class LimitsPanel extends AbstractRecordingSettingsPanel {
    final JCheckBox cbLimit = new JCheckBox("Limit recording history");
    /**
     * Records whether a request cap was on when the configuration was last applied; preSave uses
     * it to warn only on a switch from off to on.
     */
    private boolean initialLimit = false;
    final JCheckBox cbLimitMessages = new JCheckBox("Limit WebSocket transaction history");
    private boolean initialLimitMessages = false;
    private final JTextField fLimit = new JTextField(4);
    final JTextField fMaxTransactions = new JTextField(4);
    final JTextField fMaxMessages = new JTextField(4);

    LimitsPanel(RecordingSettingsPanel outer) {
      super(outer, BundleUtils.getString(Strings_.SETTINGS_RECORDING_LIMITS_NAME));
      this.setHelp(BundleUtils.getString(Strings_.SETTINGS_RECORDING_LIMITS_HELP));

      // Item listeners fire only when the state changes, so the next line sets the starting
      // enabled state; the box begins unchecked, leaving the field disabled.
      this.cbLimit.addItemListener(new RecordingTransactionsLimitListener(this));
      this.fMaxTransactions.setEnabled(this.cbLimit.isSelected());
      this.cbLimitMessages.addItemListener(new RecordingMessagesLimitListener(this));
      this.fMaxMessages.setEnabled(this.cbLimitMessages.isSelected());
      // Two columns, labels then a growing field; checkbox rows use span to cross both columns.
      JPanel panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));
      panel.add(new JLabel("Recording size limit (MB):"));
      panel.add(this.fLimit);
      panel.add(this.cbLimit, "span,align left");
      panel.add(new EnableAwareJLabel("Max requests:", this.fMaxTransactions));
      panel.add(this.fMaxTransactions);
      panel.add(this.cbLimitMessages, "span,align left");
      panel.add(new EnableAwareJLabel("Max messages:", this.fMaxMessages));
      panel.add(this.fMaxMessages);

      this.add(panel, "pushy 0");
      UIUtils.styleTextField(this.fLimit);
      UIUtils.styleCheckBox(this.cbLimit);
      UIUtils.styleTextField(this.fMaxTransactions);
      UIUtils.styleCheckBox(this.cbLimitMessages);
      UIUtils.styleTextField(this.fMaxMessages);
    }

    @Override
    public boolean preSave() throws SettingsException {
      // Checked before anything else so an invalid request cap stops the save first.
      if (this.cbLimit.isSelected()) {
        if (this.fMaxTransactions.getText().length() <= 0) {
          throw new SettingsException("Max Requests", "Value must be greater than 0.");
        }
        // Example: text that prefToInt turns into 0 is rejected with the same message as an empty
        // field, while 500 passes.
        if (this.prefToInt("Max Requests", this.fMaxTransactions.getText()) <= 0) {
          throw new SettingsException("Max Requests", "Value must be greater than 0.");
        }
        // Warns only when the cap was off at the last load and the warning keyed
        // recording.limit.transactions has not been dismissed in the user interface configuration.
        if (!this.initialLimit && !CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isWarningDismissed("recording.limit.transactions")) {
          ExtendedJOptionPane.showMessage(this, "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", JOptionPane.INFORMATION_MESSAGE, new RecordingTransactionsLimitDialogListener(this));
        }
      }
      // The converted size is not kept; export reads the field again through prefToIntSafe.
      this.prefToInt("Recording Size Limit", this.fLimit.getText());
      // The message cap accepts 0, unlike the request cap, because an off message cap is stored as
      // -1 rather than 0.
      if (this.cbLimitMessages.isSelected()) {
        if (this.fMaxMessages.getText().length() <= 0) {
          throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
        }
        if (this.prefToInt("Max WebSocket Messages", this.fMaxMessages.getText()) < 0) {
          throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
        }
        // Same warning rule as for requests, under the recording.limit.messages key.
        if (!this.initialLimitMessages && !CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isWarningDismissed("recording.limit.messages")) {
          ExtendedJOptionPane.showMessage(this, "A WebSocket transaction limit means that old WebSocket messages will automatically be cleared from the transaction when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", JOptionPane.INFORMATION_MESSAGE, new RecordingMessagesLimitDialogListener(this));
        }
      }
      // Reached only when no check threw.
      return true;
    }

    protected void internalExportToConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
      recordingConfiguration.setLimit(this.prefToIntSafe(this.fLimit.getText()));
      // Both conditions are needed: a checked box with an empty field still stores 0, which the
      // apply step reads as no request cap.
      if (this.cbLimit.isSelected() && this.fMaxTransactions.getText().length() > 0)
        recordingConfiguration.setMaxTransactions(this.prefToIntSafe(this.fMaxTransactions.getText()));
      else
        recordingConfiguration.setMaxTransactions(0);

      // -1 means no WebSocket message limit
      if (this.cbLimitMessages.isSelected() && this.fMaxMessages.getText().length() > 0)
        recordingConfiguration.setMaxWebSocketMessages(this.prefToIntSafe(this.fMaxMessages.getText()));
      else
        recordingConfiguration.setMaxWebSocketMessages(-1);
    }

    protected void internalApplyConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
      // Example: a stored -1 gives an unchecked box and blank field, while a stored 0 checks the
      // box and shows 0.
      this.initialLimitMessages = recordingConfiguration.getMaxWebSocketMessages() >= 0;
      this.cbLimitMessages.setSelected(this.initialLimitMessages);
      this.fMaxMessages.setText(this.initialLimitMessages ? String.valueOf(recordingConfiguration.getMaxWebSocketMessages()) : "");
      this.fLimit.setText(String.valueOf(recordingConfiguration.getLimit()));
      // Uses greater-than, not greater-or-equal, so a stored 0 leaves the request box unchecked;
      // 250 checks it and shows 250.
      this.initialLimit = recordingConfiguration.getMaxTransactions() > 0;
      this.cbLimit.setSelected(this.initialLimit);
      this.fMaxTransactions.setText(this.initialLimit ? String.valueOf(recordingConfiguration.getMaxTransactions()) : "");
    }
  }

  /**
   * Edits the hosts ignored while recording; its table rows become the configuration's ignore
   * patterns on save.
   */
  static class ExcludePanel extends AbstractRecordingSettingsPanel {
    private final LocationsTableHelper excludeTable;

    ExcludePanel(RecordingSettingsPanel outer) {
      super(outer, BundleUtils.getString(Strings_.SETTINGS_RECORDING_EXCLUDE_NAME));
      this.setHelp(BundleUtils.getString(Strings_.SETTINGS_RECORDING_EXCLUDE_HELP));

      this.excludeTable = new LocationsTableHelper();
      this.excludeTable.setTitle(BundleUtils.getString(Strings_.SETTINGS_RECORDING_EXCLUDE_BLURB));
      this.excludeTable.attachTo(this);
    }

    protected void internalExportToConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
      // The table's rows as they stand, an empty list included, replace the previous ignore
      // patterns.
      recordingConfiguration.setIgnoreHosts(new LocationPatternConfiguration(this.excludeTable.getModel().getRows()));
    }

    protected void internalApplyConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
      List list;
      // Sorting acts on the list cloneAll returns, which the table then shows in
      // LocationMatchComparator order.
      Collections.sort(list = BeanUtils.cloneAll(recordingConfiguration.getIgnoreHosts().getLocationPatterns()), new LocationMatchComparator());
      this.excludeTable.getModel().setRows(list);
    }
  }

  /**
   * Edits the hosts to record; its table rows become the configuration's record patterns on save.
   */
  static class IncludePanel extends AbstractRecordingSettingsPanel {
    private final LocationsTableHelper includeTable;

    IncludePanel(RecordingSettingsPanel outer) {
      super(outer, BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_NAME));
      this.setHelp(BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_HELP));

      this.includeTable = new LocationsTableHelper();
      this.includeTable.setTitle(BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_BLURB));
      this.includeTable.attachTo(this);
    }

    protected void internalExportToConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
      // The table's rows as they stand, an empty list included, replace the previous record
      // patterns.
      recordingConfiguration.setRecordHosts(new LocationPatternConfiguration(this.includeTable.getModel().getRows()));
    }

    protected void internalApplyConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
      List list;
      // Sorting acts on the list cloneAll returns, which the table then shows in
      // LocationMatchComparator order.
      Collections.sort(list = BeanUtils.cloneAll(recordingConfiguration.getRecordHosts().getLocationPatterns()), new LocationMatchComparator());
      this.includeTable.getModel().setRows(list);
    }
  }
}
