/*
 * Builds the SSL proxying settings page from the current ProxyConfiguration. One ToolScopeControl
 * toggle sits above two host:port pattern tables, one for included locations and one for excluded
 * ones. The toggle is bound to both tables and to the panel holding them. Saving writes the toggle
 * state and the rows of both tables back into the configuration, then asks the proxy manager to
 * apply it.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.tools.ToolScopeControl;
import com.solsavo.gui.utils.FormUtils;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SSLProxyingPanel extends SettingsPanel {

    private final ToolScopeControl modePanel;
    private final LocationsTableHelper locations;
    private final LocationsTableHelper exclude;

    SSLProxyingPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_NAME));

        setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_HELP));

        final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

        modePanel = new ToolScopeControl(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_NAME), 1);

        // Both tables start from the stored patterns and use HOST_PORT mode, so each row is a host
        // and port pattern.
        locations = new LocationsTableHelper(proxyConfiguration.getSslLocations().getLocationPatterns(), LocationsTableHelper.Mode.HOST_PORT);
        exclude = new LocationsTableHelper(proxyConfiguration.getSslExcludeLocations().getLocationPatterns(), LocationsTableHelper.Mode.HOST_PORT);

        // Two column specs with wrap put the Include and Exclude labels on the first row; the
        // second row fills and grows with the panel.
        final JPanel locationPanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[][]", "[][fill,grow]"));
        locationPanel.add(new JLabel("Include"));
        locationPanel.add(new JLabel("Exclude"));
        locations.attachTo(locationPanel);
        exclude.attachTo(locationPanel);

        modePanel.bindBoolean(locations);
        modePanel.bindBoolean(exclude);
        modePanel.bindComponent(locationPanel);
        // Sets the toggle from the stored decrypt-SSL flag after the tables and location panel
        // have been bound to it.
        configure(proxyConfiguration);

        add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_BLURB)));
        add(modePanel.getPanel());
        add(locationPanel, "grow, push");
    }

    void configure(ProxyConfiguration proxyConfiguration) {
        modePanel.setEnabledState(proxyConfiguration.isDecryptSSL());
    }

    /**
     * Intentionally empty: the form is filled once in the constructor and is not refreshed here.
     */
    public void updateForm() {
    }

    @Override
    public boolean save() {
        final ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
        proxyConfiguration.setDecryptSSL(modePanel.isEnabled());
        // Each save builds new LocationPatternConfiguration objects from the current table rows.
        // These replace the stored lists instead of merging with them.
        proxyConfiguration.setSslLocations(new LocationPatternConfiguration(locations.getModel().getRows()));
        proxyConfiguration.setSslExcludeLocations(new LocationPatternConfiguration(exclude.getModel().getRows()));
        // Runs after all three setters so the proxy manager applies the complete new configuration
        // at once.
        CharlesContext.getInstance().getProxyManager().applyProxyConfiguration();
        return true;
    }
}
