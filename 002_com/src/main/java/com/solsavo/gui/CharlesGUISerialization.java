/*
 * Serialization provider that, when asked to register, adds a table serializer and a session table
 * serializer to the given read context.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.table.TableSerializer;
import com.solsavo.gui.session.tables.SessionTableSerializer;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationProvider;

public class CharlesGUISerialization implements SerializationProvider {
   @Override
   public final void register(ReadContext context) {
      context.register(new TableSerializer());
      context.register(new SessionTableSerializer());
   }
}
