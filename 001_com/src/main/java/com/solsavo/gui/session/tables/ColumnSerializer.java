/*
 * Maps one CustomColumn to a "column" tag. configure binds its type, parameter and display name as
 * attributes through getter and setter pairs. createInstance supplies the blank CustomColumn that
 * reading then fills in.
 */
package com.solsavo.gui.session.tables;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class ColumnSerializer implements TagSerializer {

	@Override
	public final @NonNull String getTagName() {
		return "column";
	}

	@Override
	public final void configure(@NonNull PropertyBinder node, @NonNull String tagName, @NonNull Object obj,
			@NonNull SerializationContext context) {
		// The cast assumes the framework passes only CustomColumn objects, such as those made by
		// createInstance; any other object throws ClassCastException.
		CustomColumn r = (CustomColumn) obj;
		node.attribute("type", ExtensibleSessionSequenceTableModel.ColumnType.class, r::getType, r::setType);
		node.attribute("parameter", String.class, r::getParameter, r::setParameter);
		node.attribute("displayName", String.class, r::getDisplayName, r::setDisplayName);
	}

	@Override
	public final @NonNull Object createInstance() {
		return new CustomColumn();
	}

}
