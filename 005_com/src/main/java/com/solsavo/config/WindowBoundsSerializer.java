/*
 * Binds the four integer fields of a WindowBounds, its position and size, to the property names x,
 * y, width and height. createInstance returns an empty WindowBounds that configure can bind.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ObjectConfigurer;
import com.xk72.serialization.PropertySet;
import com.xk72.serialization.SerializationSession;

public final class WindowBoundsSerializer implements ObjectConfigurer {
	@Override
	public void configure(@NonNull PropertySet propertySet, @NonNull String type, @NonNull Object instance, @NonNull SerializationSession session) {
		final WindowBounds configuration = (WindowBounds) instance;

		// Position comes before size; each name pairs one int getter with its setter.
		propertySet.intProperty("x", configuration::getX, configuration::setX);
		propertySet.intProperty("y", configuration::getY, configuration::setY);
		propertySet.intProperty("width", configuration::getWidth, configuration::setWidth);
		propertySet.intProperty("height", configuration::getHeight, configuration::setHeight);

	}

	@Override
	public @NonNull Object createInstance() {
		return new WindowBounds();
	}
}
