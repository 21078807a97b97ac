/*
 * Registers the GUI's two serializers, one for tables and one for session tables, with the
 * serialization table it receives; every call adds both, tables first.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.table.TableSerializer;
import com.solsavo.gui.session.tables.SessionTablesSerializer;
import com.xk72.serialization.SerializationProvider;
import com.xk72.serialization.SerializationTable;

public class CharlesGUISerialization implements SerializationProvider
{
    @Override
    public final void register(SerializationTable serializationtable)
    {
        serializationtable.add(new TableSerializer());
        serializationtable.add(new SessionTablesSerializer());
    }
}
