package com.solsavo.gui.transaction.viewers;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;

import java.awt.Component;

import javax.swing.JPanel;

import lombok.Generated;

class TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel extends AbstractSettingsFormPanel<ViewerContentTypeMapping> {

    private final LocationEditorPanel source;
    private final ViewerConfigPanel requestType;
    private final ViewerConfigPanel responseType;
    private ViewerContentTypeMapping value;

    TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(final Component parentForFrame) {
        super("Edit Viewer Mapping", parentForFrame);
        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_EDITOR_HELP));
        this.source = new LocationEditorPanel();
        this.add(this.source.getPanel());
        String string;
        if ((string = BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_EDITOR_BLURB)) != null && string.length() > 0) {
            this.add(FormUtils.createWideTextArea(string));
        }
        FormUtils.addSeparator(this);
        final JPanel rpanel = new JPanel(ViewerConfigPanel.createLayout());
        this.requestType = new ViewerConfigPanel("Request type");
        this.requestType.addTo(rpanel, null);
        this.responseType = new ViewerConfigPanel("Response type");
        this.responseType.addTo(rpanel, "gaptop u");
        this.add(rpanel);
    }

    @Override
    public void setValue(final ViewerContentTypeMapping value) {
        this.value = value;
        this.source.setLocation(value.getLocation());
        this.requestType.setConfig(value.getRequestType());
        this.responseType.setConfig(value.getResponseType());
    }

    @Override
    public boolean preSave() throws SettingsException {
        return super.preSave();
    }

    @Override
    public boolean save() {
        this.value.setLocation(this.source.getLocation());
        this.value.setRequestType(this.requestType.getConfig());
        this.value.setResponseType(this.responseType.getConfig());
        return true;
    }

    @Override
    @Generated
    public ViewerContentTypeMapping getValue() {
        return this.value;
    }
}
