package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class NetworkConditionSerializer implements ConfigurableSupport {
    public NetworkConditionSerializer() {}

    /**
     * Static, so it can bind throttling properties onto any binder without an instance of this
     * class.
     */
    public static void defineProperties(@NonNull PropertyBinder binder, @NonNull ThrottlingConfiguration throttlingConfiguration) {
        // The property keys differ from the accessor names. The keys are what stored data uses, so
        // keep them unchanged when accessors are renamed. The bandwidth values are doubles; every
        // other value is an int.
        binder.bindDouble("bandwidthDown", throttlingConfiguration::getDownstreamKbps, throttlingConfiguration::setDownstreamKbps);
        binder.bindDouble("bandwidthUp", throttlingConfiguration::getUpstreamKbps, throttlingConfiguration::setUpstreamKbps);
        binder.bindInt("utilisationDown", throttlingConfiguration::getDownstreamPercent, throttlingConfiguration::setDownstreamPercent);
        binder.bindInt("utilisationUp", throttlingConfiguration::getUpstreamPercent, throttlingConfiguration::setUpstreamPercent);
        binder.bindInt("latency", throttlingConfiguration::getLatencyMs, throttlingConfiguration::setLatencyMs);
        binder.bindInt("reliability", throttlingConfiguration::getChunkPercent, throttlingConfiguration::setChunkPercent);
        binder.bindInt("reliabilityBlocksize", throttlingConfiguration::getChunkKb, throttlingConfiguration::setChunkKb);
        binder.bindInt("mtu", throttlingConfiguration::getPacketLossPercent, throttlingConfiguration::setPacketLossPercent);
        binder.bindInt("lowQuality", throttlingConfiguration::getDownstreamBurstPercent, throttlingConfiguration::setDownstreamBurstPercent);
        binder.bindInt("highQuality", throttlingConfiguration::getUpstreamBurstPercent, throttlingConfiguration::setUpstreamBurstPercent);
        binder.bindInt("stability", throttlingConfiguration::getLatencyPercent, throttlingConfiguration::setLatencyPercent);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ThrottlingConfiguration();
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object object, @NonNull SerializationContext context) {
        ThrottlingConfiguration throttlingConfiguration = (ThrottlingConfiguration) object;
        defineProperties(binder, throttlingConfiguration);
    }
}
