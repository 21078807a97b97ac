/*
 * Copies the client SSL certificates section between a live Configuration and a CharlesExport in
 * both directions. The two settings methods get and set it on the Configuration, and the two plain
 * methods get and set it on the export. Each setter casts its ConfigInitializer to
 * ClientSSLCertificatesConfiguration.
 */
package com.solsavo.config.export;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.Configuration;

import org.eclipse.jdt.annotation.Nullable;

final class ClientSslSectionExporter extends AbstractConfigSectionExporter {
   private ConfigExporter exporter;

   ClientSslSectionExporter(ConfigExporter exporter, Strings_ strings, ConfigurationImportExportSection section, Class type) {
      super(strings, section, type);
      this.exporter = exporter;
   }

   /**
    * A null value passes the cast and is set as is, while a value of any other ConfigInitializer
    * type throws ClassCastException before the setter runs.
    */
   @Override
   public final void writeToSettings(Configuration configuration, @Nullable ConfigInitializer value) {
      configuration.setClientSSLCertificatesConfiguration((ClientSSLCertificatesConfiguration) value);
   }

   @Override
   public final ConfigInitializer readFromSettings(Configuration configuration) {
      return configuration.getClientSSLCertificatesConfiguration();
   }

   @Override
   public final void write(CharlesExport config, @Nullable ConfigInitializer value) {
      config.setClientSSLCertificatesConfiguration((ClientSSLCertificatesConfiguration) value);
   }

   @Override
   public final ConfigInitializer read(CharlesExport config) {
      return config.getClientSSLCertificatesConfiguration();
   }

}
