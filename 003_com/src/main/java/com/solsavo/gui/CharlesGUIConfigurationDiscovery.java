/*
 * Supplies a single config exporter that exports the viewer content-type mapping setting,
 * ViewerMappingConfiguration, under the PREFERENCES section of configuration import and export.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigValueExport;
import com.solsavo.config.export.ConfigurationImportExportSection;
import com.solsavo.config.export.ExporterProvider;
import com.solsavo.gui.transaction.viewers.ViewerMappingConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CharlesGUIConfigurationDiscovery implements ExporterProvider {

    @Override
    public final List<ConfigExporter<?>> getExporters() {
        // A new list is built on each call.
        final ArrayList<ConfigExporter<?>> exporters = new ArrayList<>();
        exporters.add(new ConfigValueExport(Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME, ConfigurationImportExportSection.PREFERENCES, ViewerMappingConfiguration.class));
        return exporters;
    }
}
