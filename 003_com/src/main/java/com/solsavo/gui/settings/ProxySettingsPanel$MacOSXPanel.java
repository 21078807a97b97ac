package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.ProxySettings;
import com.solsavo.config.IntegrationConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.macos.MacOSManager;

class ProxySettingsPanel$MacOSXPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
	final ProxySettingsPanel settingsPanel;

	ProxySettingsPanel$MacOSXPanel(ProxySettingsPanel proxySettingsPanel) {
		super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_NAME));
		settingsPanel = proxySettingsPanel;
		final IntegrationConfiguration integrationConfiguration = ctx.getConfiguration().getProxyConfiguration().getMacOSXConfiguration();
		// Guarded so getInstance() is only reached where macOS support exists. Elsewhere the box
		// starts unchecked.
		final boolean enabled = MacOSManager.isAvailable() ? MacOSManager.getInstance().isProxyEnabled() : false;
		init(integrationConfiguration, enabled);
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_HELP));
	}

	@Override
	public boolean save() {
		final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_MACOSX_HELP));
		final boolean enabled = save(proxyConfiguration.getMacOSXConfiguration());
		// The configuration is stored even when macOS support is absent. Only applying or
		// disabling is skipped.
		if (MacOSManager.isAvailable()) {
			if (enabled) {
				ProxySettings.applyMacProxy();
			} else {
				MacOSManager.getInstance().restoreProxies();
			}
		}
		return true;
	}
}
