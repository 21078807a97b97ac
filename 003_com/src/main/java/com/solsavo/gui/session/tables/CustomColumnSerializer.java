/*
 * Maps a CustomColumn to and from the configuration under the type name "column" by binding its
 * type, parameter and displayName properties to their getters and setters. newInstance supplies
 * the empty column that configure then binds.
 */
package com.solsavo.gui.session.tables;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class CustomColumnSerializer implements NamedSerializer {
	@Override
	public final @NonNull String typeName() {
		return "column";
	}

	@Override
	public final void configure(final @NonNull PropertyBinder binder, final @NonNull String name, final @NonNull Object voidInstance, final @NonNull SerializationContext registry) {
		// The cast expects a CustomColumn, such as one from newInstance; any other object throws
		// ClassCastException.
		final CustomColumn inst = (CustomColumn)voidInstance;

		binder.bindNamed("type", ExtensibleSessionSequenceTableModel.ColumnType.class, inst::getType, inst::setType);
		binder.bindNamed("parameter", String.class, inst::getParameter, inst::setParameter);
		binder.bindNamed("displayName", String.class, inst::getDisplayName, inst::setDisplayName);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new CustomColumn();
	}
}
