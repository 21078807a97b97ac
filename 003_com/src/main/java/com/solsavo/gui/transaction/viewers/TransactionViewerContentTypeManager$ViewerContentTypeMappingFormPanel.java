package com.solsavo.gui.transaction.viewers;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;

import java.awt.Component;

import javax.swing.JPanel;

import lombok.Getter;

/**
 * Edits one ContentTypeMapping in place. setValue loads it, and save writes the location and both
 * content type configs back into that same object.
 */
class TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel extends AbstractSettingsFormPanel<ContentTypeMapping> {
    private final LocationEditorPanel source;
    private final ViewerContentTypeSelector requestType;
    private final ViewerContentTypeSelector responseType;
    @Getter
    private ContentTypeMapping value;

    TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(Component parent) {
        super("Edit Viewer Mapping", parent);

        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_EDITOR_HELP));
        this.source = new LocationEditorPanel();
        this.add(this.source.getPanel());
        String blurb = BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_EDITOR_BLURB);
        if (blurb != null && blurb.length() > 0) {
            this.add(FormUtils.createWideTextArea(blurb));
        }
        FormUtils.addSeparator(this);
        // This panel is added after the separator and has its own layout from
        // ViewerContentTypeSelector.createLayout.
        JPanel contentTypePanel = new JPanel(ViewerContentTypeSelector.createLayout());
        this.requestType = new ViewerContentTypeSelector("Request type");
        this.requestType.addTo(contentTypePanel, null);
        this.responseType = new ViewerContentTypeSelector("Response type");
        this.responseType.addTo(contentTypePanel, "gaptop u");
        this.add(contentTypePanel);
    }

    @Override
    public void setValue(ContentTypeMapping value) {
        this.value = value;
        this.source.setLocation(value.getLocation());
        this.requestType.setConfiguration(value.getRequestType());
        this.responseType.setConfiguration(value.getResponseType());
    }

    @Override
    public boolean preSave() throws SettingsException {
        return super.preSave();
    }

    @Override
    public boolean save() {
    	this.value.setLocation(this.source.getLocation());
    	this.value.setRequestType(this.requestType.getConfiguration());
    	this.value.setResponseType(this.responseType.getConfiguration());
        // Always reports success. No check of the entered values happens here.
        return true;
    }
}
