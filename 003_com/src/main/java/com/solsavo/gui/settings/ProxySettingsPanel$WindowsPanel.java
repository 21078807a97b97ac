package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.ProxySettings;
import com.solsavo.windows.WindowsProxyManager;

class ProxySettingsPanel$WindowsPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
	final ProxySettingsPanel settingsPanel;

	ProxySettingsPanel$WindowsPanel(ProxySettingsPanel proxySettingsPanel) {
		super(proxySettingsPanel, BundleUtils.getString(Strings_.SETTINGS_PROXY_WINDOWS_NAME));
		settingsPanel = proxySettingsPanel;
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_WINDOWS_HELP));
		// The enable box reflects whether the Windows proxy is currently on, not a stored value.
		init(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration(), WindowsProxyManager.isProxyEnabled());
	}

	@Override
	public boolean save() {
		// The options are stored first. The Windows proxy is then applied or disabled according to
		// the enable box.
		if (save(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration())) {
			ProxySettings.applyWindowsProxy();
		} else {
			WindowsProxyManager.disableProxy();
		}
		return true;
	}
}
