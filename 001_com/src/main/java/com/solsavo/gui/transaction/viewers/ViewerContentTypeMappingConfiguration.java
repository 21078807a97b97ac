/*
 * Stored settings for the viewer mapping tool: the enabled flag inherited from
 * AbstractEnabledToolConfiguration and the ordered list of mappings. The same list is reported as
 * used locations for tools that work with locations.
 */
package com.solsavo.gui.transaction.viewers;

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
public class ViewerContentTypeMappingConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {

    /**
     * The list starts empty, never null; getMappingConfiguration still replaces a null list in
     * loaded settings.
     */
    @NonNull
    private List<ViewerContentTypeMapping> mappings = new ArrayList<>(0);

    @Override
    public Collection<? extends LocationMatch> getUsedLocations() {
        // The mapping list itself is returned, so every mapping counts as a used location.
        return this.getMappings();
    }

    public final void notifyConfigurationChanged() {
        // Fires one generic change named configuration, with no old or new value, after any
        // mapping edit.
        this.notifyChanged("configuration", null, null);
    }

    @Override
    public String toString() {
        return "TransactionViewerContentTypeManager.ViewerContentTypeMappingConfiguration(mappings=" + this.getMappings() + ")";
    }
}
