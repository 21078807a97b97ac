/*
 * Binds the persisted properties of a CacheConfiguration to a PropertyBinder. create supplies an
 * empty instance, and configure casts the given object and pairs each property name with its
 * getter and setter.
 */
package com.solsavo.config;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class CacheConfigCodec implements ConfigurableSerializer {

	@Override
	public final void configure(final @NonNull PropertyBinder os, final @NonNull String name, final @NonNull Object o,
			final @NonNull SerializationContext context) {
		// The cast throws ClassCastException unless o is a CacheConfiguration, such as one made by
		// create.
		final CacheConfiguration inst = (CacheConfiguration) o;
		final PropertyBinder s = os;
		os.property("hideUnvaluedFields", inst::isHideUnvaluedFields, inst::setHideUnvaluedFields);
		s.property("cacheDescriptors", inst::getCacheDescriptors, inst::setCacheDescriptors);
		s.doubleProperty("heuristicTTL", inst::getHeuristicTTL, inst::setHeuristicTTL);
		// Unlike the other bindings, this one also passes a CacheDescriptor constructor reference,
		// which the binder can use to make descriptor objects.
		s.property("descriptors", CacheDescriptor::new, inst::getDescriptors, inst::setDescriptors);
	}

	@Override
	public final @NonNull Object create() {
		return new CacheConfiguration();
	}

}
