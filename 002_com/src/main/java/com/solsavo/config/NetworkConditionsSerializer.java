/*
 * Maps the fields of NetworkConditions onto a property binder. A public static helper registers
 * all eleven properties with their getters and setters, configure casts the instance and delegates
 * to that helper, and createInstance supplies a new NetworkConditions.
 */
package com.solsavo.config;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class NetworkConditionsSerializer implements ConfigurableSerializer
{
    /**
     * Static and public so that callers already holding a NetworkConditions can bind it without a
     * serializer instance; the two bandwidth fields use addPrimitiveProperty, while the other nine
     * use addIntProperty.
     */
    public static void configureNetworkConditions(final PropertyBinder obj, final NetworkConditions networkConditions)
    {
        obj.addPrimitiveProperty("bandwidthDown", networkConditions::getBandwidthDown, networkConditions::setBandwidthDown);
        obj.addPrimitiveProperty("bandwidthUp", networkConditions::getBandwidthUp, networkConditions::setBandwidthUp);
        obj.addIntProperty("utilisationDown", networkConditions::getUtilisationDown, networkConditions::setUtilisationDown);
        obj.addIntProperty("utilisationUp", networkConditions::getUtilisationUp, networkConditions::setUtilisationUp);
        obj.addIntProperty("latency", networkConditions::getLatency, networkConditions::setLatency);
        obj.addIntProperty("reliability", networkConditions::getReliability, networkConditions::setReliability);
        obj.addIntProperty("reliabilityBlocksize", networkConditions::getReliabilityBlocksize, networkConditions::setReliabilityBlocksize);
        obj.addIntProperty("mtu", networkConditions::getMtu, networkConditions::setMtu);
        obj.addIntProperty("lowQuality", networkConditions::getLowQuality, networkConditions::setLowQuality);
        obj.addIntProperty("highQuality", networkConditions::getHighQuality, networkConditions::setHighQuality);
        obj.addIntProperty("stability", networkConditions::getStability, networkConditions::setStability);
    }

    @Override
    public void configure(final @NonNull PropertyBinder obj, final @NonNull String name, final @NonNull Object instance, final @NonNull SerializationContext readContext)
    {
        // Throws ClassCastException if the instance is not a NetworkConditions; the name and read
        // context are not used.
        configureNetworkConditions(obj, (NetworkConditions) instance);
    }

    @Override
    public @NonNull Object createInstance()
    {
        // Gives a new instance on each call, left at whatever defaults NetworkConditions sets.
        return new NetworkConditions();
    }
}
