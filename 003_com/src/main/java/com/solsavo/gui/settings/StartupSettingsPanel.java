/*
 * Settings page with three startup check boxes, backed by the StartupConfiguration held in the
 * shared context. The constructor passes the stored configuration to importConfiguration.
 * applyConfiguration copies a configuration into the boxes, and updateConfiguration copies the
 * boxes back into a configuration. save applies updateConfiguration directly to the live stored
 * object.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Settings panel for choosing some options when starting up.
 */
public class StartupSettingsPanel extends AbstractImportExportSettingsPanel<StartupConfiguration> {

	private final JCheckBox bNewSession = new JCheckBox("Open a new session");
	private final JCheckBox bThrottling = new JCheckBox("Start throttling");
	private final JCheckBox bCheckUpdates = new JCheckBox("Check for updates");

	public StartupSettingsPanel() {
		super(Strings_.SETTINGS_STARTUP_NAME);
		// The check boxes are field initialisers, so they already exist when this runs, even
		// though layout comes after.
		importConfiguration(ctx.getConfiguration().getStartupConfiguration());
		setLayout(FormUtils.createInsetLayout());
		add(bNewSession, "skip");
		add(bThrottling, "skip");
		add(bCheckUpdates, "skip");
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
		// no-op
	}

	@Override
	protected void applyConfiguration(@NonNull StartupConfiguration startupConfiguration) {
		bNewSession.setSelected(startupConfiguration.isNewSession());
		bThrottling.setSelected(startupConfiguration.isThrottling());
		bCheckUpdates.setSelected(startupConfiguration.getCheckUpdates());
	}

	@Override
	public boolean save() {
		updateConfiguration(ctx.getConfiguration().getStartupConfiguration());
		return true;
	}

	@Override
	protected void updateConfiguration(@NonNull StartupConfiguration t) {
		t.setNewSession(bNewSession.isSelected());
		t.setThrottling(bThrottling.isSelected());
		t.setCheckUpdates(bCheckUpdates.isSelected());
	}
}
