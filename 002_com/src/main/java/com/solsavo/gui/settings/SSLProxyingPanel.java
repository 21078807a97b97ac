/*
 * Edits whether SSL proxying is on and the include and exclude host/port lists it applies to. Both
 * location tables are registered as state listeners on one toggle control, which is also bound to
 * the panel that holds them. The toggle is set from the saved flag at construction. Save writes
 * the flag and both lists back, then tells the proxy manager that the SSL settings changed.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.LocationList;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.tools.ToolEnableControl;
import com.solsavo.gui.utils.FormUtils;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SSLProxyingPanel extends SettingsPanel {

	private final ToolEnableControl modePanel;
	private final LocationsTableHelper locations, exclude;

	SSLProxyingPanel() {
		super(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_NAME));
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_HELP));

		final ProxyConfiguration lf = ctx.getConfiguration().getProxyConfiguration();

		modePanel = new ToolEnableControl(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_NAME), 1);

		// Panel for locations
		locations = new LocationsTableHelper(lf.getSslLocations().getLocations(), LocationsTableHelper.Mode.HOST_PORT);
		exclude = new LocationsTableHelper(lf.getSslExcludeLocations().getLocations(), LocationsTableHelper.Mode.HOST_PORT);
		// Two columns: the Include and Exclude labels sit in the first row, and the two tables
		// fill the growing second row.
		final JPanel locationsPanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[][]", "[][fill,grow]"));

		locationsPanel.add(new JLabel("Include"));
		locationsPanel.add(new JLabel("Exclude"));
		locations.addTo(locationsPanel);
		exclude.addTo(locationsPanel);

		// Both tables and their panel are attached to the toggle before configure runs, so they
		// are in place when the initial toggle value is applied.
		modePanel.addStateListener(locations);
		modePanel.addStateListener(exclude);
		modePanel.bindComponent(locationsPanel);

		configure(lf);

		add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_PROXY_SSL_BLURB)));
		add(modePanel.getPanel());
		add(locationsPanel, "grow, push");
	}

	void configure(ProxyConfiguration configuration) {
		modePanel.bindToggle(configuration.isSslProxyingEnabled());
	}

	public void updateForm() {

	}

	@Override
	public boolean save() {
		final ProxyConfiguration lf = ctx.getConfiguration().getProxyConfiguration();
		lf.setSslProxyingEnabled(modePanel.isToolEnabled());
		// Each list is rebuilt from the current table rows, replacing the stored list as a whole.
		lf.setSslLocations(new LocationList(locations.getModel().getRows()));
		lf.setSslExcludeLocations(new LocationList(exclude.getModel().getRows()));

		// Called only after the flag and both lists are written, so the change notice sees the new
		// values.
		CharlesContext.getInstance().getProxyManager().sslSettingsChanged();
		return true;
	}

}
