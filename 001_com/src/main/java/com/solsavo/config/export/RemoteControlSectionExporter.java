/*
 * Bridges the remote control section between Configuration and CharlesExport. Each read returns
 * the section from one side, and each write casts a ConfigInitializer to
 * RemoteControlConfiguration and stores it on that side. Pairing read with writeToSettings, or
 * readFromSettings with write, therefore moves the section across.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;
import com.solsavo.config.RemoteControlConfiguration;

import org.eclipse.jdt.annotation.Nullable;

final class RemoteControlSectionExporter extends AbstractConfigSectionExporter {
   private ConfigExporter exporter;

   RemoteControlSectionExporter(ConfigExporter exporter, Strings_ strings, ConfigurationImportExportSection section, Class type) {
      super(strings, section, type);
      this.exporter = exporter;
   }

   @Override
   public final void writeToSettings(Configuration configuration, @Nullable ConfigInitializer value) {
      configuration.setRemoteControlConfiguration((RemoteControlConfiguration) value);
   }

   @Override
   public final ConfigInitializer readFromSettings(Configuration configuration) {
      return configuration.getRemoteControlConfiguration();
   }

   /**
    * Null is stored as is, since a cast of null always succeeds.
    */
   @Override
   public final void write(CharlesExport config, @Nullable ConfigInitializer value) {
      config.setRemoteControlConfiguration((RemoteControlConfiguration) value);
   }

   @Override
   public final ConfigInitializer read(CharlesExport config) {
      return config.getRemoteControlConfiguration();
   }

}
