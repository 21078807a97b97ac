/*
 * Adds the serializers for table column states and custom session table columns to the
 * SerializerRegistry passed to register.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.table.ColumnStatesSerializer;
import com.solsavo.gui.session.tables.CustomColumnsSerializer;
import com.xk72.serialization.SerializerPlugin;
import com.xk72.serialization.SerializerRegistry;

public class CharlesGUISerialization implements SerializerPlugin {
    @Override
    public final void register(final SerializerRegistry registry) {
        registry.register(new ColumnStatesSerializer());
        registry.register(new CustomColumnsSerializer());
    }
}
