/*
 * Shows a single checkbox for preferring IPv6 addresses on dual-stack hosts. It moves the checkbox
 * state into a DNS configuration and back, and after the configuration changes it asks the proxy
 * manager to refresh its DNS settings.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.DNSConfiguration;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;

import org.eclipse.jdt.annotation.NonNull;

public class DNSSettingsPanel extends AbstractImportExportSettingsPanel<DNSConfiguration> {

    private final JCheckBox preferIPv6addresses = new JCheckBox("Prefer IPv6 addresses when connecting to dual-stack hosts");

    public DNSSettingsPanel() {
        super("DNS");

        UIUtils.styleCheckBox(preferIPv6addresses);
        add(preferIPv6addresses, "gapy u");
    }

    @Override
    protected @NonNull DNSConfiguration getConfiguration() {
        return ctx.getConfiguration().getDnsConfiguration();
    }

    @Override
    protected @NonNull DNSConfiguration newConfiguration() {
        return new DNSConfiguration();
    }

    @Override
    protected void updateConfiguration(@NonNull DNSConfiguration configuration) {
        // Only the IPv6 preference is written; any other fields of the configuration are left as
        // they were.
        configuration.setPreferIPv6addresses(this.preferIPv6addresses.isSelected());
    }

    @Override
    protected void applyConfiguration(@NonNull DNSConfiguration configuration) {
        this.preferIPv6addresses.setSelected(configuration.getPreferIPv6addresses());
    }

    @Override
    protected void configurationUpdated() {
        // Runs after the configuration changes so the proxy manager picks up the new preference.
        ctx.getProxyManager().refreshDnsSettings();
    }
}
