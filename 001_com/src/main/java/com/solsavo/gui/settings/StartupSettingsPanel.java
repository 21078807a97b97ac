/*
 * Shows three startup checkboxes and copies their states to and from a StartupConfiguration. The
 * constructor hands the live startup configuration to importConfiguration. applyConfiguration
 * writes a configuration's flags into the checkboxes, and updateConfiguration and save copy the
 * checkbox states back.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;

import org.eclipse.jdt.annotation.NonNull;

@SuppressWarnings("serial")
public class StartupSettingsPanel extends AbstractImportExportSettingsPanel<StartupConfiguration> {
	private final JCheckBox bNewSession = new JCheckBox("Open a new session");
	private final JCheckBox bThrottling = new JCheckBox("Start throttling");
	private final JCheckBox bCheckUpdates = new JCheckBox("Check for updates");

	/**
	 * Creates a new StartupSettingsPanel.
	 */
	public StartupSettingsPanel() {
		super(Strings_.SETTINGS_STARTUP_NAME);
		// The checkbox fields are already built here, because field initialisers run as soon as
		// the superclass constructor returns.
		importConfiguration(ctx.getConfiguration().getStartupConfiguration());
		// Replaces whatever layout was set earlier, before any component is added.
		setLayout(FormUtils.createCenteredLayout());

		add(bNewSession, "skip");
		add(bThrottling, "skip");
		add(bCheckUpdates, "skip");

		// Style checkboxes.
		UIUtils.styleCheckBox(bNewSession);
		UIUtils.styleCheckBox(bThrottling);
		UIUtils.styleCheckBox(bCheckUpdates);
	}

	@Override
	protected @NonNull StartupConfiguration getConfiguration() {
		return ctx.getConfiguration().getStartupConfiguration();
	}

	@Override
	protected @NonNull StartupConfiguration newConfiguration() {
		return new StartupConfiguration();
	}

	@Override
	protected void configurationUpdated() {
		// Nothing to update!
	}

	@Override
	protected void applyConfiguration(@NonNull StartupConfiguration configuration) {
		bNewSession.setSelected(configuration.isNewSession());
		bThrottling.setSelected(configuration.isThrottling());
		bCheckUpdates.setSelected(configuration.isCheckUpdates());
	}

	@Override
	public boolean save() {
		// Writes straight into the live configuration; nothing is checked, so saving always
		// succeeds.
		updateConfiguration(ctx.getConfiguration().getStartupConfiguration());
		return true;
	}

	@Override
	protected void updateConfiguration(@NonNull StartupConfiguration configuration) {
		// Mirrors applyConfiguration field for field, so applying and then updating leaves the
		// flags unchanged.
		configuration.setNewSession(bNewSession.isSelected());
		configuration.setThrottling(bThrottling.isSelected());
		configuration.setCheckUpdates(bCheckUpdates.isSelected());
	}

}
