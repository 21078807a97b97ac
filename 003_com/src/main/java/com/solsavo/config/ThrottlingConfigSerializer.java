package com.solsavo.config;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Binds each ThrottlingConfiguration2 field to a named property. The string keys are the stored
 * names, so renaming one stops values saved under the old name from binding.
 */
public final class ThrottlingConfigSerializer implements ConfigurableSupport {
    @Override
    public final void configure(
            @NonNull PropertyBinder propertyBinder,
            @NonNull String key,
            @NonNull Object parent,
            @NonNull SerializationContext context
    ) {
        // The parent must be a ThrottlingConfiguration2, the type newInstance creates; anything
        // else throws ClassCastException.
        final ThrottlingConfiguration2 item0 = (ThrottlingConfiguration2) parent;
        ThrottlingConfiguration2 item = item0;
        propertyBinder.bindDouble("bandwidthDown", item::getBandwidthDown, item::setBandwidthDown);
        propertyBinder.bindDouble("bandwidthUp", item::getBandwidthUp, item::setBandwidthUp);
        propertyBinder.bindInt("utilisationDown", item::getUtilisationDown, item::setUtilisationDown);
        propertyBinder.bindInt("utilisationUp", item::getUtilisationUp, item::setUtilisationUp);

        propertyBinder.bindInt("latency", item::getLatency, item::setLatency);
        propertyBinder.bindInt("reliability", item::getReliability, item::setReliability);
        propertyBinder.bindInt("reliabilityBlocksize", item::getReliabilityBlocksize, item::setReliabilityBlocksize);
        propertyBinder.bindInt("mtu", item::getMtu, item::setMtu);

        propertyBinder.bindInt("lowQuality", item::getLowQuality, item::setLowQuality);
        propertyBinder.bindInt("highQuality", item::getHighQuality, item::setHighQuality);
        propertyBinder.bindInt("stability", item::getStability, item::setStability);

        // Each preset in the list is handled by its own ThrottlePresetSerializer.
        propertyBinder.bindObjectList("customPresets", ThrottlePresetSerializer::new, item::getCustomPresets, item::setCustomPresets);

        // Hosts are bound as one object through AdapterListSerializer, not as a list of elements.
        propertyBinder.bindObject("hosts", AdapterListSerializer::new, item::getHosts, item::setHosts);
        propertyBinder.bindBoolean("selectedHosts", item::getSelectedHosts, item::setSelectedHosts);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ThrottlingConfiguration2();
    }
}
