/*
 * Applies a finished mapping edit from useLocation: the mapping is enabled, appended to the stored
 * list if it was new, and the tool is switched on. The configuration is then reset and saved.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.CharlesContext;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;

import java.util.Objects;

final class ViewerMappingEditListener implements SettingsFormPanelTableRowEditor.EditListener {
	private boolean addOnUpdate;
	private TransactionViewerContentTypeManager manager;
	
	ViewerMappingEditListener(TransactionViewerContentTypeManager m, boolean addOnUpdate) {
		this.addOnUpdate = addOnUpdate;
		this.manager = Objects.requireNonNull(m);
	}

	@Override
	public final void updated(Object objectUpdated) {
		ContentTypeMapping mapping = (ContentTypeMapping) objectUpdated;
		ViewerMappingEditListener self = this;
		ViewerMappingConfiguration config = manager.configuration;
		// Forced on so the saved rule takes effect even if it was disabled before editing.
		mapping.setEnabled(true);
		if (self.addOnUpdate) {
			config.getMappings().add(mapping);
		}
		if (!config.isToolEnabled()) {
			config.setToolEnabled(true);
		}
		config.reset();
		CharlesContext.getInstance().saveConfig();
	}
}
