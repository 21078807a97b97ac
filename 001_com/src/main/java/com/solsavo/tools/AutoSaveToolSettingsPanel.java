/*
 * Swing settings panel for the auto-save tool, binding text fields, check boxes and a format combo
 * to an AutoSaveConfiguration. applyConfiguration() copies a configuration into the widgets and
 * populate() copies them back. preSave() checks the inputs only while the tool is enabled, and
 * configurationUpdated() then makes the tool reschedule or stop through update(). The options
 * block is tied to the mode panel through bindComponentEnabled.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.jdt.annotation.NonNull;

class AutoSaveToolSettingsPanel extends EnabledToolSettingsPanel<AutoSaveConfiguration> {
    final AutoSaveTool tool;
    final JTextField tfPath = new JTextField(20);
    private final JTextField tSavePeriod = new JTextField(5);
    private final JCheckBox bStartOnMultiple = new JCheckBox("Start on a multiple of the Save interval");
    private final JCheckBox bEnableOnStartup = new JCheckBox("Enable on startup");
    private final JComboBox<ExportFormat> cExporter = new JComboBox<>();

    AutoSaveToolSettingsPanel(AutoSaveTool tool, String title) {
        this.tool = tool;
        super(title, BundleUtils.getString(Strings_.TOOLS_AUTOSAVE_BLURB));
        setHelp(BundleUtils.getString(Strings_.TOOLS_AUTOSAVE_HELP));

        // Filled in the same order findExportFormat searches, so the first item is the fallback
        // format.
        for (ExportFormat format: AutoSaveTool.exportFormats()) {
            cExporter.addItem(format);
        }

        JButton bChoose = new JButton("Choose…");
        bChoose.addActionListener(new BrowsePathListener(this, tool));

        JPanel pOptions = new EnableAwareJPanel(FormUtils.createInsetLayout());
        pOptions.add(new JLabel("Save interval:"));
        pOptions.add(tSavePeriod, "split 2");
        pOptions.add(new JLabel("minutes"), "gap 5,growx");

        pOptions.add(new JLabel("Save to:"));
        pOptions.add(tfPath, "split 2,growx");
        pOptions.add(bChoose);

        pOptions.add(bEnableOnStartup, "skip");
        pOptions.add(bStartOnMultiple, "skip");

        pOptions.add(new JLabel("Save type:"));
        pOptions.add(cExporter, "grow 0");

        UIUtils.styleTextField(tfPath);
        UIUtils.styleTextField(tSavePeriod);
        UIUtils.styleCheckBox(bEnableOnStartup);
        UIUtils.styleCheckBox(bStartOnMultiple);

        add(pOptions, "pushy 0");
        pMode.bindComponentEnabled(pOptions);
    }

    @Override
    public boolean preSave() throws SettingsException {
        // Checks are skipped entirely while the tool is disabled, so incomplete values can still
        // be saved in that state.
        if (pMode.isToolEnabled()) {
            // The period must come out as a positive number of minutes; zero would also break the
            // modulo in the tool's start-on-multiple scheduling.
            if (prefToInt("Save Interval", tSavePeriod.getText()) <= 0) {
                throw new SettingsException("Save Interval", "The period must be greater than 0.");
            } else if (tfPath.getText().length() <= 0) {
                throw new SettingsException("Save To", "You must enter a save to path.");
            } else {
                File f = new File(tfPath.getText());
                // The path must name an existing directory; once running, the tool turns itself
                // off if the path no longer exists.
                if (!f.exists() || !f.isDirectory()) {
                    throw new SettingsException("Save To", "Save to path does not exist or is not a directory.");
                }
            }
        }

        return super.preSave();
    }

    @Override
    @NonNull
    protected AutoSaveConfiguration getConfiguration() {
        return (AutoSaveConfiguration) tool.getConfiguration();
    }

    @Override
    @NonNull
    protected AutoSaveConfiguration newConfiguration() {
        return new AutoSaveConfiguration();
    }

    @Override
    protected void configurationUpdated() {
        // Saving makes the tool cancel its timer and, if it is still enabled, schedule a new one.
        tool.update();
    }

    @Override
    protected void populate(AutoSaveConfiguration conf) {
        conf.setSavePath(tfPath.getText());
        // Uses prefToIntSafe rather than prefToInt; when the tool is enabled, preSave has already
        // checked this value.
        conf.setSavePeriod(prefToIntSafe(tSavePeriod.getText()));
        conf.setEnableOnStartup(bEnableOnStartup.isSelected());
        conf.setStartOnMultiple(bStartOnMultiple.isSelected());
        // Only the format id is stored, and findExportFormat maps it back to an entry when the
        // configuration is applied.
        conf.setExporter(((ExportFormat) cExporter.getSelectedItem()).getId());
    }

    @Override
    protected void applyConfiguration(@NonNull AutoSaveConfiguration conf) {
        super.applyConfiguration(conf);
        bStartOnMultiple.setSelected(conf.isStartOnMultiple());
        bEnableOnStartup.setSelected(conf.isEnableOnStartup());
        // A period that is not positive is shown as an empty field rather than as a number.
        tSavePeriod.setText(conf.getSavePeriod() > 0 ? "" + conf.getSavePeriod() : "");
        tfPath.setText(conf.getSavePath());
        cExporter.setSelectedItem(AutoSaveTool.findExportFormat(conf.getExporter()));
    }
}
