/*
 * Configures an external DNS resolver: an on/off and scope control, the resolver's address, and a
 * table of host patterns. The scope control is bound to the address field and the table, so their
 * enabled state follows it. Configuration values are copied into the controls when applied and
 * read back when updated. After a change, the proxy manager recreates its DNS resolver. Saving is
 * refused when the resolver is enabled but the address is blank.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.ExternalDNSResolverConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.tools.ToolScopeControl;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.common.net.LocationMatch;
import com.xk72.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.eclipse.jdt.annotation.NonNull;

public class ExternalDNSResolverSettingsPanel extends AbstractImportExportSettingsPanel<ExternalDNSResolverConfiguration> {

    private final ToolScopeControl mode;
    private final JTextField externalResolverAddress = new JTextField();
    private final LocationsTableHelper helper;

    public ExternalDNSResolverSettingsPanel() {
        super(Strings_.SETTINGS_EXTERNALDNS_NAME);

        UIUtils.styleTextField(externalResolverAddress);

        // The control is given the panel title, the number 2 and the word "hosts"; the shown code
        // does not tell what the number means.
        mode = new ToolScopeControl(getTitle(), 2, "hosts");
        add(mode.getPanel());

        add(new EnableAwareJLabel("External Resolver Address:", externalResolverAddress), "label, grow 0, split 2");
        add(externalResolverAddress);
        mode.bindComponent(externalResolverAddress);

        // The table starts empty and is filled by applyConfiguration.
        helper = new LocationsTableHelper(new ArrayList<>(), LocationsTableHelper.Mode.HOST);
        helper.setListHeight(100);
        // Binding makes the table's availability follow the scope control, just as the address
        // field's does above.
        mode.bindBoolean(helper);
        helper.attachTo(this);
    }

    @Override
    protected @NonNull ExternalDNSResolverConfiguration getConfiguration() {
        return ctx.getConfiguration().getExternalDnsResolverConfiguration();
    }

    @Override
    protected @NonNull ExternalDNSResolverConfiguration newConfiguration() {
        return new ExternalDNSResolverConfiguration();
    }

    @Override
    protected void updateConfiguration(@NonNull ExternalDNSResolverConfiguration configuration) {
        configuration.setEnabled(mode.isEnabled());
        // The scoped flag becomes the selected-locations setting, and the table rows are written
        // as the location patterns.
        configuration.setSelectedLocations(mode.isScoped());
        configuration.setExternalResolverAddress(externalResolverAddress.getText());
        configuration.getLocations().setLocationPatterns(helper.getModel().getRows());
    }

    @Override
    protected void applyConfiguration(@NonNull ExternalDNSResolverConfiguration configuration) {
        mode.setEnabledState(configuration.isEnabled());
        mode.setScoped(configuration.isSelectedLocations());
        externalResolverAddress.setText(configuration.getExternalResolverAddress());
        // The table receives copy() of each pattern rather than the configured objects, so table
        // edits act on those copies until updateConfiguration writes the rows back.
        List<LocationMatch> copiedLocationList = new ArrayList<>();
        for (LocationMatch locationMatch : configuration.getLocations().getLocationPatterns()) {
            copiedLocationList.add(locationMatch.copy());
        }
        helper.getModel().setRows(copiedLocationList);
    }

    @Override
    protected void configurationUpdated() {
        // The resolver is rebuilt rather than refreshed, so the new address and patterns take
        // effect.
        ctx.getProxyManager().recreateDnsResolver();
    }

    @Override
    public boolean preSave() throws SettingsException {
        if (!super.preSave()) {
            return false;
        }
        if (mode.isEnabled() && StringUtil.isBlank(externalResolverAddress.getText()) ) {
            throw new SettingsException("The External Resolver Address must be specified in order to enable the External DNS Resolver");
        }
        return true;
    }
}
