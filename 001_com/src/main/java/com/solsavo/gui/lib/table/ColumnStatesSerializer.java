/*
 * Registers ColumnStates with the serialization framework under the name "columnStates". configure
 * binds only the positions int array, through its getter and setter. The listener list is
 * therefore never stored, and newInstance supplies the empty object that the bound setter fills.
 */
package com.solsavo.gui.lib.table;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.TypeSerializer;

public final class ColumnStatesSerializer implements TypeSerializer {
	@Override
	public final @NonNull String getName() {
		return "columnStates";
	}
	
	@Override
	public final @NonNull Class<@NonNull ColumnStates> getType() {
		return ColumnStates.class;
	}
	
	@Override
	public final void configure(final @NonNull PropertyBinder builder, final @NonNull String name, final @NonNull Object subject, final @NonNull SerializationContext serializationContext) {
		final ColumnStates states = (ColumnStates)subject;
		builder.intArray("positions", states::getPositions, states::setPositions);
	}
	
	@Override
	public final @NonNull Object newInstance() {
		return new ColumnStates();
	}
}
