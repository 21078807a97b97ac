/*
 * Serializes a ProtobufConfiguration with two boolean flags, a long heuristicTTL and a list of
 * descriptors. It also makes fresh ProtobufConfiguration instances to read into.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class HttpCacheSerializer implements ConfigurableSupport {
	
    @Override
    public final void configure(final @NonNull PropertyBinder builder, final @NonNull String name, final @NonNull Object target, final @NonNull SerializationContext context) {
        final ProtobufConfiguration bean = (ProtobufConfiguration) target;
        builder.bindBoolean("hideUnvaluedFields", bean::isHideUnvaluedFields, bean::setHideUnvaluedFields);
        builder.bindBoolean("cacheDescriptors", bean::isCacheDescriptors, bean::setCacheDescriptors);
        // Bound as a long, so the value goes through getHeuristicTTL and setHeuristicTTL with no
        // int narrowing.
        builder.bindLong("heuristicTTL", bean::getHeuristicTTL, bean::setHeuristicTTL);
        builder.bindObjectList("descriptors", DescribedItemSerializer::new, bean::getDescriptors, bean::setDescriptors);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new ProtobufConfiguration();
	}
}
