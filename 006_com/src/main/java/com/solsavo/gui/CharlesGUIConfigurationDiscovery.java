/*
 * Gives the configuration import/export system the GUI's exportable settings: a single class item
 * that links the content-type viewer settings to the Preferences section under its localized name.
 * getItems builds a new list on every call, so callers can change it without affecting later
 * calls.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.config.export.ConfigurationClassItem;
import com.solsavo.config.export.ConfigurationImportExportSection;
import com.solsavo.config.export.ConfigurationItem;
import com.solsavo.config.export.ConfigurationProvider;
import com.solsavo.gui.transaction.viewers.ContentTypeViewer;

import java.util.ArrayList;
import java.util.List;

public class CharlesGUIConfigurationDiscovery implements ConfigurationProvider
{
    @Override
    public final List<ConfigurationItem<?>> getItems()
    {
        List<ConfigurationItem<?>> items = new ArrayList<>();
        items.add(
                new ConfigurationClassItem(
                        Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME,
                        ConfigurationImportExportSection.PREFERENCES,
                        ContentTypeViewer.class));
        return items;
    }
}
