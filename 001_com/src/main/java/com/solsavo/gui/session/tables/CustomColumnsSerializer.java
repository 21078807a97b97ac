/*
 * Serializes a CustomColumns object under the "customColumns" tag by binding its column list as a
 * "columns" element list, with ColumnSerializer supplied as the factory for each entry's
 * serializer; createInstance gives the empty object that reading populates.
 */
package com.solsavo.gui.session.tables;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TypeSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class CustomColumnsSerializer implements TypeSerializer {

	@Override
	public final @NonNull String getTagName() {
		return "customColumns";
	}

	@Override
	public final @NonNull Class<@NonNull CustomColumns> getType() {
		return CustomColumns.class;
	}

	@Override
	public final void configure(@NonNull SerializationNode node, @NonNull String tagName, @NonNull Object obj,
			@NonNull SerializationContext context) {
		CustomColumns r = (CustomColumns) obj;
		// Both the getter and the setter are bound, so reading can replace the list as a whole.
		node.elementList("columns", ColumnSerializer::new, r::getColumns, r::setColumns);
	}

	@Override
	public final @NonNull Object createInstance() {
		return new CustomColumns();
	}

}
