package com.elnera;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.xk72.amf.externalizable.BasicExternalizable;

/**
 * The externalizable classes that AMF3 data may hold, by class name, and how to create them.
 */
public class AMFContext {
	private final Map<String, Function<AMFContext, AMFExternalizedObject>> externalizables = new HashMap<>();

	public AMFContext() {
		// Flex collections and proxies write their wrapped value as one AMF value
		register("flex.messaging.io.ArrayCollection", BasicExternalizable::new);
		register("flex.messaging.io.ArrayList", BasicExternalizable::new);
		register("flex.messaging.io.ObjectProxy", BasicExternalizable::new);
	}

	public final void register(String className, Function<AMFContext, AMFExternalizedObject> factory) {
		externalizables.put(className, factory);
	}

	/**
	 * A new object for the externalizable class, or null when the class is unknown.
	 */
	public AMFExternalizedObject createExternalizable(String className) {
		final Function<AMFContext, AMFExternalizedObject> factory = externalizables.get(className);
		return factory == null ? null : factory.apply(this);
	}
}
