package com.solsavo.gui.settings;

import com.solsavo.config.IntegrationConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Shared form for one OS or browser proxy integration. Subclasses must call init from their
 * constructor before the panel is shown.
 */
abstract class ProxySettingsPanel$AbstractIntegrationPanel extends SettingsPanel {
	protected JCheckBox proxyEnabled;
	protected JCheckBox useHTTPProxy;
	protected JCheckBox useSOCKSProxy;
	protected JCheckBox enableProxyAtStartup;

	final ProxySettingsPanel settingsPanel;

	ProxySettingsPanel$AbstractIntegrationPanel(ProxySettingsPanel proxySettingsPanel, String proxyName) {
		super(proxyName);
		settingsPanel = proxySettingsPanel;
		proxyEnabled = new JCheckBox("Enable " + proxyName + " proxy");
		useHTTPProxy = new JCheckBox("Use HTTP proxy");
		useSOCKSProxy = new JCheckBox("Use SOCKS proxy");
		enableProxyAtStartup = new JCheckBox("Enable " + proxyName + " proxy on launch");
	}

	/**
	 * config is the integration's current on/off state as reported by the platform. It is not
	 * stored in intConf.
	 */
	protected void init(IntegrationConfiguration intConf, boolean config) {
		configure(intConf, config);

		// Only proxyEnabled notifies the parent, because it gates the HTTP and SOCKS checkboxes in
		// updateForm.
		proxyEnabled.addItemListener(settingsPanel);

		JPanel intPnl = new JPanel(FormUtils.createInsetLayout());
		intPnl.add(proxyEnabled, "skip");
		UIUtils.styleCheckBox(proxyEnabled);
		intPnl.add(useHTTPProxy, "gap i, skip");
		UIUtils.styleCheckBox(useHTTPProxy);
		intPnl.add(useSOCKSProxy, "gap i, skip");
		UIUtils.styleCheckBox(useSOCKSProxy);
		intPnl.add(enableProxyAtStartup, "skip");
		UIUtils.styleCheckBox(enableProxyAtStartup);

		add(intPnl);
	}

	protected void configure(IntegrationConfiguration intConf, boolean config) {
		proxyEnabled.setSelected(config);
		useHTTPProxy.setSelected(intConf.isUseHTTP());
		useSOCKSProxy.setSelected(intConf.isUseSOCKS());
		enableProxyAtStartup.setSelected(intConf.isEnableAtStartup());
	}

	protected boolean save(IntegrationConfiguration intConf) {
		intConf.setUseHTTP(useHTTPProxy.isSelected());
		intConf.setUseSOCKS(useSOCKSProxy.isSelected());
		// SOCKS cannot be used while the SOCKS proxy is disabled in the Proxies panel, so the
		// saved choice falls back to HTTP rather than neither.
		if (!settingsPanel.proxiesPanel.enableSOCKSProxy.isSelected() && intConf.isUseSOCKS()) {
			intConf.setUseSOCKS(false);
			intConf.setUseHTTP(true);
		}
		intConf.setEnableAtStartup(enableProxyAtStartup.isSelected());
		// Tells the subclass whether to apply or disable the integration.
		return proxyEnabled.isSelected();
	}

	public void updateForm() {
		useHTTPProxy.setEnabled(proxyEnabled.isSelected());
		// SOCKS is offered only while the SOCKS proxy itself is enabled.
		useSOCKSProxy.setEnabled(proxyEnabled.isSelected() && settingsPanel.proxiesPanel.enableSOCKSProxy.isSelected());
	}
}
