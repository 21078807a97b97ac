/*
 * Settings page with a single checkbox for preferring IPv6 addresses with dual-stack hosts, tied
 * to the IPv6Settings in the configuration's DNS section. applyConfiguration and
 * updateConfiguration copy the flag between the checkbox and a settings object in opposite
 * directions. newConfiguration supplies a fresh default object, and configurationUpdated tells the
 * proxy manager to reload its DNS settings.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.IPv6Settings;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;

import org.eclipse.jdt.annotation.NonNull;

public class DNSSettingsPanel extends AbstractImportExportSettingsPanel<IPv6Settings> {
	private final JCheckBox preferIPv6addresses = new JCheckBox("Prefer IPv6 addresses when connecting to dual-stack hosts");

	public DNSSettingsPanel() {
		super("DNS");

		UIUtils.styleCheckBox(preferIPv6addresses);
		add(preferIPv6addresses, "gapy u");
	}

	@Override
	protected @NonNull IPv6Settings getConfiguration() {
		return ctx.getConfiguration().getDNS();
	}

	@Override
	protected @NonNull IPv6Settings newConfiguration() {
		return new IPv6Settings();
	}

	@Override
	protected void updateConfiguration(@NonNull IPv6Settings configuration) {
		configuration.setPreferIPv6Addresses(preferIPv6addresses.isSelected());
	}

	@Override
	protected void applyConfiguration(@NonNull IPv6Settings configuration) {
		preferIPv6addresses.setSelected(configuration.isPreferIPv6Addresses());
	}

	@Override
	protected void configurationUpdated() {
		ctx.getProxyManager().reloadDnsSettings();
	}
}
