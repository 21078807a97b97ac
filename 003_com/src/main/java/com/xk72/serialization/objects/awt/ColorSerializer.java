package com.xk72.serialization.objects.awt;

import com.xk72.serialization.ObjectSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import java.awt.Color;

import org.eclipse.jdt.annotation.NonNull;

public final class ColorSerializer implements ObjectSerializer {
	/** @see com.xk72.serialization.ObjectSerializer#toValue(java.lang.Object) */
	@Override
	public final @NonNull Object toValue(@NonNull Object rawValue) {
		// Called after readFields has filled the holder. Color rejects any component outside 0–255
		// with IllegalArgumentException.
		ColorComponents components = (ColorComponents)rawValue;

		return new Color(
			components.getRed(),
			components.getGreen(),
			components.getBlue(),
			components.getAlpha()
		);
	}

	/** @see com.xk72.serialization.ObjectSerializer#readFields(PropertyBinder, String, Object, SerializationContext) */
	@Override
	public final void readFields(@NonNull PropertyBinder b, @NonNull String typeName, @NonNull Object rawObject, @NonNull SerializationContext r) {
		// Reading fills the mutable holder from newInstance, because Color has no setters. A Color
		// passed here would fail the cast.
		var components = (ColorComponents)rawObject;

		/* Only setters are bound when reading */
		b.bindInt("red",   null, components::setRed);
		b.bindInt("green", null, components::setGreen);
		b.bindInt("blue",  null, components::setBlue);
		b.bindInt("alpha", null, components::setAlpha);
	}

	/**
	 * <p>Writes the components of a {@link Color} through the binder.</p>
	 *
	 * @param b Binder receiving the component values.
	 * @param typeName Name identifying this object.
	 * @param rawObject The color being written.
	 * @param r Registry of serializers for complex types
	 */
	@Override
	public final void writeFields(@NonNull PropertyBinder b, @NonNull String typeName, @NonNull Object rawObject, @NonNull SerializationContext r) {
		Color c = (Color)rawObject;
		// Writing works on a real Color, not the holder. Only getters are bound, and each
		// component is emitted in the order red, green, blue, alpha.
		b.bindInt("red",   c::getRed,   null).setAlwaysSerialize();
		b.bindInt("green", c::getGreen, null).setAlwaysSerialize();
		b.bindInt("blue",  c::getBlue,  null).setAlwaysSerialize();
		b.bindInt("alpha", c::getAlpha, null).setAlwaysSerialize();
	}

	/** @see com.xk72.serialization.ObjectSerializer#newInstance() */
	@Override
	public final @NonNull Object newInstance() {
		// This returns the holder, not a Color; toValue turns it into a Color.
		return new ColorComponents();
	}
}
