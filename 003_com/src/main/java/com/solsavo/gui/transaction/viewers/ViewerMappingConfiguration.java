/*
 * Enableable tool configuration holding a list of content-type mappings. Lombok generates
 * accessors plus equals and hashCode that include the superclass state. The mappings are also
 * reported as the locations the configuration uses. reset fires a configuration property change
 * with null old and new values.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.config.ConfigMarker;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class ViewerMappingConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration, ConfigMarker {
    private @NonNull List<ContentTypeMapping> mappings = new ArrayList<>(0);

    @Override
    public Collection<? extends LocationMatch> getUsedLocations() {
        // Returns the mappings list itself, so every ContentTypeMapping must be usable as a
        // LocationMatch.
        return getMappings();
    }

    // notifies listeners that the configuration changed
    public final void reset() {
        firePropertyChange("configuration", null, null);
    }

    @Override
    public String toString() {
        // Fixed text plus the mappings replaces the Lombok-generated string.
        return "TransactionViewerContentTypeManager.ViewerContentTypeMappingConfiguration(mappings=" + getMappings() + ")";
    }
}
