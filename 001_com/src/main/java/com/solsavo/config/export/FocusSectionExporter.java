/*
 * Moves the focus section between a Configuration and a CharlesExport. readFromSettings and
 * writeToSettings use the Configuration's focus accessors, read and write use the export's, and
 * both writing methods cast the value to FocusConfiguration.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;
import com.solsavo.config.FocusConfiguration;

import org.eclipse.jdt.annotation.Nullable;

final class FocusSectionExporter extends AbstractConfigSectionExporter {
   private ConfigExporter exporter;

   FocusSectionExporter(ConfigExporter exporter, Strings_ strings, ConfigurationImportExportSection section, Class type) {
      super(strings, section, type);
      this.exporter = exporter;
   }

   @Override
   public final void writeToSettings(Configuration configuration, @Nullable ConfigInitializer value) {
      configuration.setFocusConfiguration((FocusConfiguration) value);
   }

   @Override
   public final ConfigInitializer readFromSettings(Configuration configuration) {
      return configuration.getFocusConfiguration();
   }

   /**
    * Null passes the cast and reaches the setter unchanged. A ConfigInitializer that is not a
    * FocusConfiguration fails the cast with ClassCastException before anything is set.
    */
   @Override
   public final void write(CharlesExport config, @Nullable ConfigInitializer value) {
      config.setFocusConfiguration((FocusConfiguration) value);
   }

   @Override
   public final ConfigInitializer read(CharlesExport config) {
      return config.getFocusConfiguration();
   }

}
