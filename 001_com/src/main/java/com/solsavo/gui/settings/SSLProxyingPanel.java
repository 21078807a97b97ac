/*
 * Settings panel that switches SSL proxying on or off and edits two host:port lists, one of
 * locations to include and one to exclude. The tables start from the configuration's current
 * lists. On save the enabled flag and both lists are written back, and the proxy manager is then
 * told to apply the settings.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.LocationsConfiguration;
import com.solsavo.config.SslConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.tools.ToolModePanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings({"serial"})
class SSLProxyingPanel extends SettingsPanel {

    private final ToolModePanel modePanel;
    private final LocationsTableHelper locations;
    private final LocationsTableHelper exclude;

    SSLProxyingPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_NAME));
        setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_HELP));

        final SslConfiguration sslConfig = ctx.getConfiguration().getSslConfig();

        modePanel = new ToolModePanel(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_NAME), 1);

        // Each helper is built over the location list currently configured; HOST_PORT mode is used
        // for both tables.
        locations = new LocationsTableHelper(sslConfig.getIncludeLocations().getLocations(), LocationsTableHelper.Mode.HOST_PORT);
        exclude = new LocationsTableHelper(sslConfig.getExcludeLocations().getLocations(), LocationsTableHelper.Mode.HOST_PORT);
        // In the two-column wrapping grid the two labels take the first row, so the tables land in
        // the second row, which grows.
        final JPanel tables = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[][]", "[][fill,grow]"));
        tables.add(new JLabel("Include"));
        tables.add(new JLabel("Exclude"));
        locations.attachTo(tables);
        exclude.attachTo(tables);
        // Both helpers and the tables container are bound before configure() sets the initial
        // enabled state.
        modePanel.bindHelper(locations);
        modePanel.bindHelper(exclude);
        modePanel.bindComponentEnabled(tables);

        configure(sslConfig);

        add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_BLURB)));
        add(modePanel.getPanel());
        add(tables, "grow, push");
    }

    // Sets only the on/off state; the location tables are not reloaded here.
    void configure(SslConfiguration sslConfig) {
        modePanel.setToolEnabled(sslConfig.isSslProxyingEnabled());
    }

    @Override
    public boolean save() {
        final SslConfiguration sslConfig = ctx.getConfiguration().getSslConfig();
        sslConfig.setSslProxyingEnabled(modePanel.isToolEnabled());
        // Both lists are replaced with new configurations built from the table rows as they stand.
        sslConfig.setIncludeLocations(new LocationsConfiguration(locations.getModel().getRows()));
        sslConfig.setExcludeLocations(new LocationsConfiguration(exclude.getModel().getRows()));

        // Runs after all three values are written, so the proxy picks up the full new state at
        // once.
        CharlesContext.getInstance().getProxyManager().applySettings();
        return true;
    }

    // Intentionally empty: nothing on this panel is refreshed from outside.
    public void updateForm() {
    }
}
