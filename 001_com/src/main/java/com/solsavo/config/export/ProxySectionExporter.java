/*
 * Transfers the proxy section in both directions between the live Configuration and a
 * CharlesExport through matching get and set calls on each. The two writing methods narrow their
 * ConfigInitializer to ProxyConfiguration, and the two reading methods return the stored value as
 * a ConfigInitializer.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.Configuration;
import com.solsavo.config.ProxyConfiguration;

import org.eclipse.jdt.annotation.Nullable;

final class ProxySectionExporter extends AbstractConfigSectionExporter {
   private ConfigExporter exporter;

   ProxySectionExporter(ConfigExporter exporter, Strings_ strings, ConfigurationImportExportSection section, Class type) {
      super(strings, section, type);
      this.exporter = exporter;
   }

   /**
    * The cast happens before the setter call, so a value of the wrong type throws
    * ClassCastException and the setter is never reached.
    */
   @Override
   public final void writeToSettings(Configuration configuration, @Nullable ConfigInitializer value) {
      configuration.setProxyConfiguration((ProxyConfiguration) value);
   }

   @Override
   public final ConfigInitializer readFromSettings(Configuration configuration) {
      return configuration.getProxyConfiguration();
   }

   @Override
   public final void write(CharlesExport config, @Nullable ConfigInitializer value) {
      config.setProxyConfiguration((ProxyConfiguration) value);
   }

   @Override
   public final ConfigInitializer read(CharlesExport config) {
      return config.getProxyConfiguration();
   }

}
