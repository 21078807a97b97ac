/*
 * Carries the user interface section between Configuration and CharlesExport through four accessor
 * calls, two for each object. Unlike the other section exporters here, it casts values to the
 * general ConfigSection type rather than to a class specific to its section.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.ConfigSection;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

final class UserInterfaceSectionExporter extends AbstractConfigSectionExporter {
   private ConfigExporter exporter;

   UserInterfaceSectionExporter(ConfigExporter exporter, Strings_ strings, ConfigurationImportExportSection section, Class type) {
      super(strings, section, type);
      this.exporter = exporter;
   }

   @Override
   public final void writeToSettings(Configuration configuration, @Nullable ConfigInitializer value) {
      configuration.setUserInterfaceConfiguration((ConfigSection) value);
   }

   @Override
   public final ConfigInitializer readFromSettings(Configuration configuration) {
      return configuration.getUserInterfaceConfiguration();
   }

   /**
    * Any ConfigInitializer that is a ConfigSection passes the cast, and null also passes and is
    * handed to the setter unchanged.
    */
   @Override
   public final void write(CharlesExport config, @Nullable ConfigInitializer value) {
      config.setUserInterfaceConfiguration((ConfigSection) value);
   }

   @Override
   public final ConfigInitializer read(CharlesExport config) {
      return config.getUserInterfaceConfiguration();
   }

}
