/*
 * Serializes the CustomColumns container under the type name "customColumns". Its columns list is
 * stored as a list of objects, each handled through CustomColumnSerializer. targetClass ties this
 * serializer to CustomColumns, and newInstance yields the empty container that configure binds.
 */
package com.solsavo.gui.session.tables;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class CustomColumnsSerializer implements TypedSerializer {
	@Override
	public final @NonNull String typeName() {
		return "customColumns";
	}

	@Override
	public final @NonNull Class<@NonNull CustomColumns> targetClass() {
		return CustomColumns.class;
	}

	@Override
	public final void configure(final @NonNull PropertyBinder binder, final @NonNull String name, final @NonNull Object voidInstance, final @NonNull SerializationContext registry) {
		final CustomColumns inst = (CustomColumns)voidInstance;

		binder.bindObjectList("columns", CustomColumnSerializer::new, inst::getColumns, inst::setColumns);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new CustomColumns();
	}
}
