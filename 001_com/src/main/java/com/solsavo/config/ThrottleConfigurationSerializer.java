/*
 * Maps a ThrottleConfiguration onto a serialization node. configure binds its bandwidth,
 * utilisation, latency, reliability, MTU, quality and stability figures, a list of custom presets,
 * a nested host list and the selectedHosts setting, each through a getter/setter pair. create
 * supplies a default ThrottleConfiguration. The binding call for each field follows its kind:
 * double, other number, list, nested object or plain value.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNull;

public final class ThrottleConfigurationSerializer
        implements ConfigurableSerializer {

    @Override
    public final void configure(
            final @NonNull PropertyBinder node,
            final @NonNull String nodeName,
            final @NonNull Object instance,
            final @NonNull SerializationContext context
    ) {
        // The cast throws ClassCastException unless the instance is a ThrottleConfiguration.
        final ThrottleConfiguration object = (ThrottleConfiguration) instance;
        // Only the two bandwidth figures use doubleProperty. Every other figure below goes through
        // numberProperty.
        node.doubleProperty(
                "bandwidthDown",
                object::getBandwidthDown,
                object::setBandwidthDown);
        node.doubleProperty(
                "bandwidthUp",
                object::getBandwidthUp,
                object::setBandwidthUp);
        // The keys keep the "utilisation" spelling of the accessors. Each string literal is the
        // name the property is bound under.
        node.numberProperty(
                "utilisationDown",
                object::getUtilisationDown,
                object::setUtilisationDown);
        node.numberProperty(
                "utilisationUp",
                object::getUtilisationUp,
                object::setUtilisationUp);
        node.numberProperty(
                "latency",
                object::getLatency,
                object::setLatency);
        node.numberProperty(
                "reliability",
                object::getReliability,
                object::setReliability);
        node.numberProperty(
                "reliabilityBlocksize",
                object::getReliabilityBlocksize,
                object::setReliabilityBlocksize);
        node.numberProperty(
                "mtu",
                object::getMtu,
                object::setMtu);
        node.numberProperty(
                "lowQuality",
                object::getLowQuality,
                object::setLowQuality);
        node.numberProperty(
                "highQuality",
                object::getHighQuality,
                object::setHighQuality);
        node.numberProperty(
                "stability",
                object::getStability,
                object::setStability);
        // Each element of customPresets is handled by a new ThrottlePresetSerializer from the
        // constructor reference, and the whole list is swapped through getCustomPresets and
        // setCustomPresets.
        node.listProperty(
                "customPresets",
                ThrottlePresetSerializer::new,
                object::getCustomPresets,
                object::setCustomPresets);
        // hosts is a single nested object rather than a list, so it uses objectProperty with a
        // ThrottleListSerializer.
        node.objectProperty(
                "hosts",
                ThrottleListSerializer::new,
                object::getHosts,
                object::setHosts);
        // selectedHosts is bound as a plain property, like the flags in the other serializers.
        node.property(
                "selectedHosts",
                object::getSelectedHosts,
                object::setSelectedHosts);
    }

    @Override
    public final @NonNull Object create() {
        return new ThrottleConfiguration();
    }

}
