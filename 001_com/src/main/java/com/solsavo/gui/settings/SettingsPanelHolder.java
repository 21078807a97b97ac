/*
 * Builds the four SSL settings pages once, in the constructor, and hands them out as an array.
 */
package com.solsavo.gui.settings;

public final class SettingsPanelHolder {
	private final SSLProxyingPanel proxyingPanel;
	private final ServerSSLCertificatesSettingsPanel serverPanel;
	private final ClientSSLCertificatesSettingsPanel clientPanel;
	private final RootSSLCertificateSettingsPanel rootPanel;

	public SettingsPanelHolder() {
		this.proxyingPanel = new SSLProxyingPanel();
		this.serverPanel = new ServerSSLCertificatesSettingsPanel();
		this.clientPanel = new ClientSSLCertificatesSettingsPanel();
		this.rootPanel = new RootSSLCertificateSettingsPanel();
	}

	public final SettingsPanel[] getPanels() {
		// Each call returns a new array in a fixed order: proxying, server certificates, client
		// certificates, root certificate. Changing the array doesn't replace the held panels.
		return new SettingsPanel[]{this.proxyingPanel, this.serverPanel, this.clientPanel, this.rootPanel};
	}
}
