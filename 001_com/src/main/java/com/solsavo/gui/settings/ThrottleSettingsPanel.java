/*
 * Edits throttling settings through a tool-mode panel with a table of throttled host locations, a
 * global throttle panel and a list of custom presets. applyConfiguration copies a
 * ThrottleConfiguration into these widgets, and updateConfiguration copies them back. preSave runs
 * the global panel's validation first, so a SettingsException reaches the caller before anything
 * is written. After saving, configurationUpdated refreshes the proxy manager and sets its enabled
 * state from the tool toggle.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.DefaultNamedBounds;
import com.solsavo.config.NamedNetworkCharacteristics;
import com.solsavo.config.ThrottleConfiguration;
import com.solsavo.config.ThrottleProfile;
import com.solsavo.config.ThrottledHost;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.helper.LocationsTableHelper$Mode;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.tools.ToolModePanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

@SuppressWarnings("serial")
public class ThrottleSettingsPanel extends AbstractImportExportSettingsPanel<ThrottleConfiguration> {
	private final ToolModePanel pMode;
	/**
	 * Package-private list that is cleared and refilled from the configuration on every apply and
	 * written back on update and in createFileChooser.
	 */
	final List<NamedNetworkCharacteristics> customPresets = new ArrayList<>();
	private final GlobalThrottlePanel globalConfig;
	private final LocationsTableHelper helper;

	/**
	 * Creates a new ThrottleSettingsPanel.
	 */
	public ThrottleSettingsPanel() {
		super(BundleUtils.getString(Strings_.TOOLS_THROTTLING_NAME));
		setHelp(BundleUtils.getString(Strings_.TOOLS_THROTTLING_HELP));

		// Tools Panel
		pMode = new ToolModePanel(getTitle(), 2, "hosts");
		add(pMode.getPanel());

		helper = new LocationsTableHelper(new ArrayList<LocationMatch>(), LocationsTableHelper$Mode.PROTOCOL_HOST_PORT);
		helper.setListHeight(100);
		pMode.bindHelper(helper);
		helper.setRowListener(this);

		// Add the seperator.
		FormUtils.addSeparator(this);

		// Add global config panel
		globalConfig = new GlobalThrottlePanel(this);
		EnableAwareJPanel innerPanel = globalConfig.createPanel();
		pMode.bindComponentEnabled(innerPanel);
		add(innerPanel);
	}

	@Override
	protected @NonNull ThrottleConfiguration getConfiguration() {
		return ctx.getConfiguration().getThrottleConfiguration();
	}

	@Override
	protected @NonNull ThrottleConfiguration newConfiguration() {
		return new ThrottleConfiguration();
	}

	@Override
	protected void updateConfiguration(@NonNull ThrottleConfiguration configuration) {
		try {
			configuration.setGlobalProfile(globalConfig.getProfile());
		} catch (SettingsException e) {
			// This should not happen as ThrottleProfile is validated in preSave.
			throw new IllegalStateException("Unexpected SettingsException", e);
		}
		configuration.setScopeSelected(pMode.isScopeSelected());

		// Rebuilds the whole host list from the table in row order, keeping each row's location
		// and enabled flag; the old hosts are replaced, not merged.
		List<ThrottledHost> hosts = new ArrayList<ThrottledHost>();
		for(LocationMatch match : helper.getModel().getRows()) {
			hosts.add(new ThrottledHost(match.getLocation(), match.isEnabled()));
		}
		configuration.getThrottledHosts().setHosts(hosts);
		configuration.setPresets(customPresets);
	}

	/**
	 * Stores the custom presets in the configuration and saves it.
	 */
	final void createFileChooser() {
		// Targets the context's current throttle configuration, storing a new ArrayList of the
		// presets, then persists the configuration at once with saveConfig.
		getConfiguration().setPresets(new ArrayList<>(customPresets));
		CharlesContext.getInstance().saveConfig();
	}

	@Override
	protected void applyConfiguration(@NonNull ThrottleConfiguration configuration) {
		// Clearing first keeps presets from an earlier apply from piling up as duplicates.
		this.customPresets.clear();
		this.customPresets.addAll(configuration.getPresets());

		// The global panel is reset before the custom presets are added back one by one through
		// addPreset.
		globalConfig.reset();
		for(NamedNetworkCharacteristics preset : customPresets) {
			addPreset(preset);
		}

		// This can switch the tool on but never off: if the proxy manager is active it becomes
		// enabled, otherwise it keeps its current state.
		pMode.setToolEnabled(ctx.getProxyManager().isActive() || pMode.isToolEnabled());
		pMode.setScopeSelected(configuration.isScopeSelected());

		// Copy the global throttle values into a profile for the panel.
		ThrottleProfile profile = new ThrottleProfile();
		profile.setBandwidthDownload(configuration.getBandwidthDownload());
		profile.setBandwidthUpload(configuration.getBandwidthUpload());
		profile.setUtilisationDownload(configuration.getUtilisationDownload());
		profile.setUtilisationUpload(configuration.getUtilisationUpload());
		profile.setLatency(configuration.getLatency());
		profile.setMtu(configuration.getMtu());
		profile.setReliability(configuration.getReliability());
		profile.setStability(configuration.getStability());
		profile.setUnstableQualityMin(configuration.getUnstableQualityMin());
		profile.setUnstableQualityMax(configuration.getUnstableQualityMax());
		profile.setPresetName(configuration.getPresetName());
		globalConfig.setProfile(profile);

		List<LocationMatch> matches = new ArrayList<LocationMatch>();
		for(ThrottledHost host : configuration.getThrottledHosts().getHosts()) {
			// Each stored host becomes a table row through copy2, and the row list is replaced
			// wholesale.
			matches.add(host.copy2());
		}
		helper.getModel().setRows(matches);
	}

	private void addPreset(NamedNetworkCharacteristics stock) {
		this.globalConfig.addPreset(stock);
	}

	private void addToGlobalConfig(Object item) {
		this.globalConfig.addToGlobalConfig(item);
	}

	/**
	 * Notifies the ProxyManager that the configuration has been updated.
	 */
	@Override
	protected void configurationUpdated() {
		ctx.getProxyManager().refresh();
		ctx.getProxyManager().setProxyEnabled(pMode.isToolEnabled());
	}

	/**
	 * Returns the first preset whose characteristics match, checking the default presets before
	 * the custom ones, so a custom preset identical to a stock one is never returned; a null
	 * profile or no match gives null.
	 */
	private NamedNetworkCharacteristics findPresetFor(ThrottleProfile profile) {
		if(profile == null) return null;

		for(DefaultNamedBounds stock : ThrottleConfiguration.DEFAULT_PRESETS) {
			if(stock.matchesCharacteristics(profile)) {
				return stock;
			}
		}
		for(NamedNetworkCharacteristics custom : customPresets) {
			if(custom.matchesCharacteristics(profile)) {
				return custom;
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive name match across the default presets and then the custom ones; a null
	 * name throws NullPointerException.
	 */
	private boolean hasPresetNamed(String name) {
		for(DefaultNamedBounds stock : ThrottleConfiguration.DEFAULT_PRESETS) {
			if(name.equals(stock.getName())) {
				return true;
			}
		}
		for(NamedNetworkCharacteristics custom : customPresets) {
			if(name.equals(custom.getName())) {
				return true;
			}
		}
		return false;
	}

	private static ThrottleSettingsPanel$Blocksize blocksizeForValue(int value) {
		for(ThrottleSettingsPanel$Blocksize s : ThrottleSettingsPanel$Blocksize.values()) {
			if(s.getValue() == value) return s;
		}
		return null;
	}

	/**
	 * Drops a zero fraction: 2.0 gives "2" and 2.5 gives "2.5". Values outside int range fail the
	 * test because the cast saturates, so 1e10 prints "1.0E10".
	 */
	private static String formatNumber(double d) {
		if(d == (int) d)
			return "" + (int) d;
		else
			return "" + d;
	}

	@Override
	public boolean preSave() throws SettingsException {
		// Called only for its validation: getProfile throws SettingsException for bad input, and
		// its result is discarded.
		globalConfig.getProfile();
		return super.preSave();
	}
}
