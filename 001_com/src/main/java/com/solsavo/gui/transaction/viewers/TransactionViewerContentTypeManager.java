package com.solsavo.gui.transaction.viewers;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor$EditListener;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatches;

import java.util.ArrayList;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public final class TransactionViewerContentTypeManager implements LocationUsingTool {

    // The mapping configuration kept in the tool settings
    final ViewerContentTypeMappingConfiguration configuration;
    private final String name;

    public TransactionViewerContentTypeManager() {
        this(getMappingConfiguration(), BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME));
    }

    private TransactionViewerContentTypeManager(ViewerContentTypeMappingConfiguration configuration, final String name) {
        this.configuration = configuration;
        this.name = name;
    }

    public final ViewerContentTypeConfig getViewer(TransactionRecord recordedExchange, @NonNull TransactionSide side) {
        ViewerContentTypeMapping viewerContentTypeMapping;
        if (configuration.isToolEnabled() && (viewerContentTypeMapping = LocationMatches.firstMatch(recordedExchange.getLocation(), configuration.getMappings())) != null) {
            switch (side) {
                case REQUEST: {
                    return viewerContentTypeMapping.getRequestType();
                }
                case RESPONSE: {
                    return viewerContentTypeMapping.getResponseType();
                }
                default: {
                    throw new IllegalArgumentException("Unsupported side: " + side);
                }
            }
        }
        return null;
    }

    @Override
    public final void useLocation(Location location) {
        boolean isNew;
        ViewerContentTypeMapping value = LocationMatches.find(location, configuration.getMappings(), false);
        if (value == null) {
            value = new ViewerContentTypeMapping();
            value.setLocation(location);
            isNew = true;
        } else {
            isNew = false;
        }
        SettingsFormPanelTableRowEditor$EditListener listener = new MappingEditListener(this, isNew);
        SettingsFormPanelTableRowEditor.of(() -> new TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(null)).editWithListener(value, listener);
    }

    @Override
    public final boolean isUsingLocation(final Location location) {
        return LocationMatches.matchesAny(location, configuration.getMappings());
    }

    public static @NonNull ViewerContentTypeMappingConfiguration getMappingConfiguration() {
        ViewerContentTypeMappingConfiguration configuration = (ViewerContentTypeMappingConfiguration) CharlesContext.getInstance().getConfiguration().getSettings().get("Viewer Mappings");
        if (configuration == null) {
            configuration = new ViewerContentTypeMappingConfiguration();
            CharlesContext.getInstance().getConfiguration().getSettings().put("Viewer Mappings", configuration);
        } else if (configuration.getMappings() == null) {
            configuration.setMappings(new ArrayList<>(0));
        }
        return configuration;
    }

    @Override
    @Generated
    public final String getName() {
        return this.name;
    }
}
