/*
 * Supplies configuration exporters for settings import and export. Each call to getExporters
 * returns a new list holding one GenericConfigExporter, which covers
 * ViewerContentTypeMappingConfiguration in the preferences section under the viewer-content-type
 * settings name.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.config.export.ConfigSectionExporter;
import com.solsavo.config.export.ConfigSectionExporterProvider;
import com.solsavo.config.export.GenericConfigExporter;
import com.solsavo.config.export.ConfigurationImportExportSection;
import com.solsavo.gui.transaction.viewers.ViewerContentTypeMappingConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CharlesGUIConfigurationDiscovery implements ConfigSectionExporterProvider {

    @Override
    public final List<ConfigSectionExporter<?>> getExporters() {
        List<ConfigSectionExporter<?>> exporters = new ArrayList<>();
        exporters.add(new GenericConfigExporter(Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME, ConfigurationImportExportSection.PREFERENCES, ViewerContentTypeMappingConfiguration.class));
        return exporters;
    }

}
