/*
 * Settings panel for network throttling: a tool on/off control with a host table, plus a panel of
 * global network conditions. applyConfiguration copies a stored throttling configuration into the
 * preset list, the conditions panel and the host table, and updateConfiguration reads them back
 * into a configuration. Custom presets live in a shared list that saveCustomPresets can persist on
 * its own, and configurationUpdated pushes the tool toggle into the proxy manager after each
 * change.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.NetworkConditions;
import com.solsavo.config.ThrottleHost;
import com.solsavo.config.ThrottlePreset;
import com.solsavo.config.ThrottleProfile;
import com.solsavo.config.ThrottlingConfig;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.helper.LocationsTableHelper$Mode;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.tools.ToolEnableControl;
import com.solsavo.gui.utils.FormUtils;
import com.xk72.common.net.LocationEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class ThrottleSettingsPanel extends AbstractImportExportSettingsPanel<ThrottlingConfig> {
   private final ToolEnableControl pMode;
   /**
    * Package-visible working list of the user's presets; applyConfiguration refills it and both
    * save paths read from it.
    */
   final List<ThrottlePreset> customPresets = new ArrayList<>();
   private final GlobalThrottleSettings globalConfig;
   private final LocationsTableHelper helper;

   public ThrottleSettingsPanel() {
      super(BundleUtils.getString(Strings_.TOOLS_THROTTLING_NAME));
      this.setHelp(BundleUtils.getString(Strings_.TOOLS_THROTTLING_HELP));
      this.pMode = new ToolEnableControl(this.getTitle(), 2, "hosts");
      this.add(this.pMode.getPanel());
      // The table starts empty and is filled by applyConfiguration; at most 100 rows are allowed.
      this.helper = new LocationsTableHelper(new ArrayList(), LocationsTableHelper$Mode.PROTOCOL_HOST_PORT);
      this.helper.setMaxRows(100);
      // The host table listens to the tool control's state, and the conditions panel is later
      // bound to the same control so its enabled state follows it too.
      this.pMode.addStateListener(this.helper);
      this.helper.setOwner(this);
      FormUtils.applyFormStyle(this);
      this.globalConfig = new GlobalThrottleSettings(this);
      EnableAwareJPanel settings = this.globalConfig.createPanel();
      this.pMode.bindComponent(settings);
      this.add(settings);
   }

   @Override
   protected @NonNull ThrottlingConfig getConfiguration() {
      return this.ctx.getConfiguration().getThrottlingConfiguration();
   }

   @Override
   protected @NonNull ThrottlingConfig newConfiguration() {
      return new ThrottlingConfig();
   }

   @Override
   protected void updateConfiguration(@NonNull ThrottlingConfig config) {
      try {
         config.setNetworkConditions(this.globalConfig.getNetworkConditions());
      } catch (SettingsException e) {
         throw new IllegalStateException("Unexpected SettingsException", e);
      }

      config.setOnlySelected(this.pMode.isOnlySelected());
      List<ThrottleHost> hosts = new ArrayList<>();

      // Each table row becomes a ThrottleHost from its enabled flag and location, in table order,
      // and the result replaces the host list as a whole.
      for(LocationEntry location : this.helper.getTable().getRows()) {
         hosts.add(new ThrottleHost(location.isEnabled(), location.getLocation()));
      }

      config.getHostList().setHosts(hosts);
      config.setCustomPresets(this.customPresets);
   }

   final void saveCustomPresets() {
      ThrottlingConfig config = this.getConfiguration();
      // Stores a new list built from the presets, then saves the entire configuration through the
      // global context, not only the presets.
      config.setCustomPresets(new ArrayList<ThrottlePreset>(this.customPresets));
      CharlesContext.getInstance().saveConfig();
   }

   @Override
   protected void applyConfiguration(@NonNull ThrottlingConfig config) {
      // Clearing before adding keeps repeated applies from duplicating presets.
      this.customPresets.clear();
      this.customPresets.addAll(config.getCustomPresets());
      this.globalConfig.reset();

      for(ThrottlePreset preset : this.customPresets) {
         this.applyPreset(preset);
      }

      // Turns the tool on if throttling is on or it was already on; this never turns it off.
      this.pMode.setToolEnabled(this.ctx.getProxyManager().isThrottlingEnabled() || this.pMode.isToolEnabled());
      this.pMode.setOnlySelected(config.isOnlySelected());
      // The configuration's flat network fields, including the preset name, are gathered into one
      // NetworkConditions object and handed to the conditions panel.
      NetworkConditions conditions = new NetworkConditions();
      conditions.setBandwidthDown(config.getBandwidthDown());
      conditions.setBandwidthUp(config.getBandwidthUp());
      conditions.setUtilisationDown(config.getUtilisationDown());
      conditions.setUtilisationUp(config.getUtilisationUp());
      conditions.setLatency(config.getLatency());
      conditions.setMtu(config.getMtu());
      conditions.setReliability(config.getReliability());
      conditions.setStability(config.getStability());
      conditions.setUnstableQualityMin(config.getUnstableQualityMin());
      conditions.setUnstableQualityMax(config.getUnstableQualityMax());
      conditions.setPresetName(config.getPresetName());
      this.globalConfig.setNetworkConditions(conditions);
      List locations = new ArrayList<>();

      for(ThrottleHost host : config.getHostList().getHosts()) {
         // The table receives host.copy() results rather than the configuration's own ThrottleHost
         // objects.
         locations.add(host.copy());
      }

      this.helper.getTable().setRows(locations);
   }

   private void applyPreset(ThrottlePreset preset) {
      this.globalConfig.applyPreset(preset);
   }

   private void applyToGlobalConfig(Object config) {
      this.globalConfig.apply(config);
   }

   @Override
   protected void configurationUpdated() {
      // The reset comes first, then throttling is switched on or off to match the tool toggle.
      this.ctx.getProxyManager().reset();
      this.ctx.getProxyManager().setThrottlingEnabled(this.pMode.isToolEnabled());
   }

   private ThrottlePreset findMatchingPreset(NetworkConditions conditions) {
      if (conditions == null) {
         return null;
      } else {
         for(ThrottleProfile profile : ThrottlingConfig.PROFILES) {
            if (profile.matches(conditions)) {
               return profile;
            }
         }

         for(ThrottlePreset preset : this.customPresets) {
            if (preset.matches(conditions)) {
               return preset;
            }
         }

         return null;
      }
   }

   private boolean hasPreset(String name) {
      for(ThrottleProfile profile : ThrottlingConfig.PROFILES) {
         if (name.equals(profile.getName())) {
            return true;
         }
      }

      for(ThrottlePreset preset : this.customPresets) {
         if (name.equals(preset.getName())) {
            return true;
         }
      }

      return false;
   }

   private static ThrottleSettingsPanel$Blocksize blocksizeForValue(int value) {
      for(ThrottleSettingsPanel$Blocksize blocksize : ThrottleSettingsPanel$Blocksize.values()) {
         if (blocksize.getValue() == value) {
            return blocksize;
         }
      }

      return null;
   }

   private static String formatNumber(double d) {
      return d == (double)((int)d) ? "" + (int)d : "" + d;
   }

   @Override
   public boolean preSave() throws SettingsException {
      // Called only to validate: invalid settings throw SettingsException here, before the base
      // preSave runs, and the returned conditions are discarded.
      this.globalConfig.getNetworkConditions();
      return super.preSave();
   }
}
