/*
 * Serialization module that registers serializers for table column states and custom session-table
 * columns with the context it is given.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.table.ColumnStatesSerializer;
import com.solsavo.gui.session.tables.CustomColumnsSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationModule;

public class CharlesGUISerialization implements SerializationModule {

    @Override
    public final void registerSerializers(SerializationContext context) {
        context.register(new ColumnStatesSerializer());
        context.register(new CustomColumnsSerializer());
    }

}
