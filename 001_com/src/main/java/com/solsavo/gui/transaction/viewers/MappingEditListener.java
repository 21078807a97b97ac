/*
 * Takes a ViewerContentTypeMapping after it has been edited and enables it. A new mapping is
 * appended to the shared configuration. The tool is then switched on, listeners are notified and
 * the application configuration is saved.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.CharlesContext;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;

final class MappingEditListener implements SettingsFormPanelTableRowEditor.EditListener {

    private boolean isNew;
    private TransactionViewerContentTypeManager manager;

    MappingEditListener(TransactionViewerContentTypeManager manager, boolean isNew) {
        this.manager = manager;
        this.isNew = isNew;
    }

    @Override
    public final void updated(Object o) {
        ViewerContentTypeMapping mapping = (ViewerContentTypeMapping) o;
        MappingEditListener listener = this;
        ViewerContentTypeMappingConfiguration configuration = listener.manager.configuration;
        mapping.setEnabled(true);
        // A mapping that already exists is edited in place and is already in the list, so only a
        // new one is added; adding it again would duplicate the row.
        if (listener.isNew) {
            configuration.getMappings().add(mapping);
        }

        // getViewer ignores all mappings while the tool is off, so the tool is switched on here.
        if (!configuration.isToolEnabled()) {
            configuration.setToolEnabled(true);
        }

        // Listeners are notified first, and the application configuration is saved afterwards.
        configuration.notifyConfigurationChanged();
        CharlesContext.getInstance().saveConfig();
    }
}
