/*
 * Settings page for the external DNS resolver: an enable/scope mode panel, a resolver address
 * field, and a table of host locations. applyConfiguration copies enabled, scope, address and
 * copies of the TTL locations into the controls. updateConfiguration writes them back, including
 * the table rows as TTL rows. preSave runs the base checks first and then requires an address
 * whenever the tool is enabled. configurationUpdated tells the proxy manager to refresh the
 * external resolver.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.ExternalDNSResolverConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.helper.LocationsTableHelper$Mode;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.tools.ToolModePanel;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.common.net.LocationMatch;
import com.xk72.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.eclipse.jdt.annotation.NonNull;

public class ExternalDNSResolverSettingsPanel extends AbstractImportExportSettingsPanel<ExternalDNSResolverConfiguration> {
	private final ToolModePanel mode;
	private final JTextField externalResolverAddress = new JTextField();
	private final LocationsTableHelper helper;

	public ExternalDNSResolverSettingsPanel() {
		super(Strings_.SETTINGS_EXTERNALDNS_NAME);
		UIUtils.styleTextField(externalResolverAddress);

		mode = new ToolModePanel(getTitle(), 2, "hosts");
		add(mode.getPanel());

		add(new EnableAwareJLabel("External Resolver Address:", externalResolverAddress), "label, grow 0, split 2");
		add(externalResolverAddress);

		// The address field is enabled or disabled together with the tool's mode.
		mode.bindComponentEnabled(externalResolverAddress);

		// The table starts with an empty list and is filled by applyConfiguration.
		helper = new LocationsTableHelper(new ArrayList<>(), LocationsTableHelper$Mode.HOST);
		helper.setListHeight(100);
		mode.bindHelper(helper);
		helper.attachTo(this);
	}

	@Override
	protected @NonNull ExternalDNSResolverConfiguration getConfiguration() {
		return ctx.getConfiguration().getExternalDNSResolver();
	}

	@Override
	protected @NonNull ExternalDNSResolverConfiguration newConfiguration() {
		return new ExternalDNSResolverConfiguration();
	}

	@Override
	protected void updateConfiguration(@NonNull ExternalDNSResolverConfiguration configuration) {
		configuration.setEnabled(mode.isToolEnabled());
		configuration.setSelectedLocations(mode.isScopeSelected());
		configuration.setExternalResolverAddress(externalResolverAddress.getText());

		// The table rows replace the TTL configuration's rows.
		configuration.getTtlConfiguration().setRows(helper.getModel().getRows());
	}

	@Override
	protected void applyConfiguration(@NonNull ExternalDNSResolverConfiguration configuration) {
		mode.setToolEnabled(configuration.isEnabled());
		mode.setScopeSelected(configuration.isSelectedLocations());
		externalResolverAddress.setText(configuration.getExternalResolverAddress());

		final List<LocationMatch> locationMatches = new ArrayList<>();
		for (LocationMatch location : configuration.getTtlConfiguration().getLocations()) {
			// Rows are copies, so table edits do not change the stored locations until
			// updateConfiguration writes them back.
			locationMatches.add(location.copy());
		}
		helper.getModel().setRows(locationMatches);
	}

	@Override
	protected void configurationUpdated() {
		ctx.getProxyManager().refreshExternalResolver();
	}

	@Override
	public boolean preSave() throws SettingsException {
		// The base class checks run first; a false result from them ends the check here.
		if (!super.preSave()) return false;

		// An enabled resolver with a blank address, such as "" or only spaces, is rejected. A
		// disabled tool may keep a blank address.
		if (mode.isToolEnabled() && StringUtils.isBlank(externalResolverAddress.getText())) {
			throw new SettingsException("The External Resolver Address must be specified in order to enable the External DNS Resolver");
		}
		return true;
	}

}
