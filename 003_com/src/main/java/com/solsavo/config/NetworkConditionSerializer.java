/*
 * Binds the numeric fields of a ThrottlingConfiguration to stored keys. configure casts the object
 * and hands it to defineProperties, which holds the whole key list. defineProperties is static and
 * public, so other code that already has a ThrottlingConfiguration can add the same bindings to
 * its own binder without creating this serializer. Keeping the list in one place means a new
 * throttling field needs only one new line there.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class NetworkConditionSerializer implements ConfigurableSupport {
    public NetworkConditionSerializer() {}

    /**
     * Adds eleven bindings to the binder and returns nothing; each one links a stored key to a
     * getter and setter pair on the given configuration.
     */
    public static void defineProperties(@NonNull PropertyBinder binder, @NonNull ThrottlingConfiguration throttlingConfiguration) {
        // The keys are what stored data uses, so keep them unchanged when accessors are renamed.
        // The bandwidth values are doubles; every other value is an int.
        binder.bindDouble("bandwidthDown", throttlingConfiguration::getBandwidthDown, throttlingConfiguration::setBandwidthDown);
        binder.bindDouble("bandwidthUp", throttlingConfiguration::getBandwidthUp, throttlingConfiguration::setBandwidthUp);
        binder.bindInt("utilisationDown", throttlingConfiguration::getUtilisationDown, throttlingConfiguration::setUtilisationDown);
        binder.bindInt("utilisationUp", throttlingConfiguration::getUtilisationUp, throttlingConfiguration::setUtilisationUp);
        binder.bindInt("latency", throttlingConfiguration::getLatency, throttlingConfiguration::setLatency);
        binder.bindInt("reliability", throttlingConfiguration::getReliability, throttlingConfiguration::setReliability);
        binder.bindInt("reliabilityBlocksize", throttlingConfiguration::getReliabilityBlocksize, throttlingConfiguration::setReliabilityBlocksize);
        binder.bindInt("mtu", throttlingConfiguration::getMtu, throttlingConfiguration::setMtu);
        binder.bindInt("lowQuality", throttlingConfiguration::getLowQuality, throttlingConfiguration::setLowQuality);
        binder.bindInt("highQuality", throttlingConfiguration::getHighQuality, throttlingConfiguration::setHighQuality);
        // A key that is missing from this list is neither written out nor read back, so its field
        // keeps its default value.
        binder.bindInt("stability", throttlingConfiguration::getStability, throttlingConfiguration::setStability);
    }

    @Override
    public final @NonNull Object newInstance() {
        // Gives the framework a blank configuration for configure to fill.
        return new ThrottlingConfiguration();
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object object, @NonNull SerializationContext context) {
        ThrottlingConfiguration throttlingConfiguration = (ThrottlingConfiguration) object;
        defineProperties(binder, throttlingConfiguration);
    }
}
