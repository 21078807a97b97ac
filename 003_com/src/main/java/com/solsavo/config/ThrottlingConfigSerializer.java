/*
 * Binds a ThrottlingConfiguration2 for serialization. The network condition fields go first, then
 * custom presets, the host list and the selection flag. newInstance supplies the empty object that
 * configure then fills.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class ThrottlingConfigSerializer implements ConfigurableSupport {
    @Override
    public final void configure(
            @NonNull PropertyBinder propertyBinder,
            @NonNull String key,
            @NonNull Object parent,
            @NonNull SerializationContext context
    ) {
        final ThrottlingConfiguration2 item0 = (ThrottlingConfiguration2) parent;
        ThrottlingConfiguration2 item = item0;
        // The network conditions are stored under the same keys as in a preset.
        NetworkConditionSerializer.defineProperties(propertyBinder, item);

        // Each custom preset is a nested object handled by ThrottlePresetSerializer.
        propertyBinder.bindObjectList("customPresets", ThrottlePresetSerializer::new, item::getCustomPresets, item::setCustomPresets);

        // Hosts are stored as a single nested object under AdapterListSerializer, not as a list of
        // objects.
        propertyBinder.bindObject("hosts", AdapterListSerializer::new, item::getHosts, item::setHosts);
        // A boolean property that is read through getSelectedHosts and written through
        // setSelectedHosts.
        propertyBinder.bindBoolean("selectedHosts", item::getSelectedHosts, item::setSelectedHosts);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ThrottlingConfiguration2();
    }
}
