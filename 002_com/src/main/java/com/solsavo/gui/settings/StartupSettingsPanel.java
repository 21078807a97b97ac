/*
 * Settings panel with three check boxes for what happens at startup: a new session, throttling and
 * update checks. It reads and writes the context's startup configuration through the import/export
 * base class, with applyConfiguration copying the flags into the boxes and updateConfiguration
 * copying them back.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.JCheckBox;

import org.eclipse.jdt.annotation.NonNull;

public class StartupSettingsPanel extends AbstractImportExportSettingsPanel<StartupConfiguration> {
   private final JCheckBox bNewSession = new JCheckBox("Open a new session");
   private final JCheckBox bThrottling = new JCheckBox("Start throttling");
   private final JCheckBox bCheckUpdates = new JCheckBox("Check for updates");

   public StartupSettingsPanel() {
      super(Strings_.SETTINGS_STARTUP_NAME);
      // Loads the stored startup settings before the boxes are laid out; the boxes already exist
      // here because field initialisers run before the constructor body.
      this.importConfiguration(this.ctx.getConfiguration().getStartupConfiguration());
      this.setLayout(FormUtils.createInsetLayout());
      this.add(this.bNewSession, "skip");
      this.add(this.bThrottling, "skip");
      this.add(this.bCheckUpdates, "skip");
      UIUtils.styleCheckBox(this.bNewSession);
      UIUtils.styleCheckBox(this.bThrottling);
      UIUtils.styleCheckBox(this.bCheckUpdates);
   }

   @Override
   protected @NonNull StartupConfiguration getConfiguration() {
      return this.ctx.getConfiguration().getStartupConfiguration();
   }

   @Override
   protected @NonNull StartupConfiguration newConfiguration() {
      return new StartupConfiguration();
   }

   /**
    * Nothing outside the configuration needs refreshing when these flags change.
    */
   @Override
   protected void configurationUpdated() {
   }

   @Override
   protected void applyConfiguration(@NonNull StartupConfiguration configuration) {
      this.bNewSession.setSelected(configuration.isNewSession());
      this.bThrottling.setSelected(configuration.isThrottling());
      this.bCheckUpdates.setSelected(configuration.isCheckUpdates());
   }

   @Override
   public boolean save() {
      // Writes straight into the live startup configuration and always reports success, since
      // check boxes cannot hold invalid input.
      this.updateConfiguration(this.ctx.getConfiguration().getStartupConfiguration());
      return true;
   }

   @Override
   protected void updateConfiguration(@NonNull StartupConfiguration configuration) {
      configuration.setNewSession(this.bNewSession.isSelected());
      configuration.setThrottling(this.bThrottling.isSelected());
      configuration.setCheckUpdates(this.bCheckUpdates.isSelected());
   }
}
