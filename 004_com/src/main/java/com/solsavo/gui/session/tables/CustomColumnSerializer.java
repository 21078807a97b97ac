/*
 * Maps a CustomColumn to and from its serialized form. VJmN() supplies an empty column, and
 * configure binds each of its four properties by name to its getter and setter, so a new property
 * is only kept if it gets a line here.
 */
package com.solsavo.gui.session.tables;

import com.xk72.serialization.JUXy;
import com.xk72.serialization.tHBK;

import org.eclipse.jdt.annotation.NonNull;

public final class CustomColumnSerializer implements JUXy {

    @Override
    @NonNull
    public final String OPvq() {
        return "column";
    }

    @Override
    public final void configure(com.xk72.serialization.@NonNull MvgE builder, @NonNull String name, @NonNull Object target, @NonNull tHBK context) {
        // The cast throws ClassCastException if target is not a CustomColumn.
        CustomColumn column = (CustomColumn) target;

        builder.VJmN("id", String.class, column::getId, column::setId);
        builder.VJmN("type", ExtensibleSessionSequenceTableModel.ColumnType.class, column::getType, column::setType);
        builder.VJmN("parameter", String.class, column::getParameter, column::setParameter);
        builder.VJmN("displayName", String.class, column::getDisplayName, column::setDisplayName);
    }

    @Override
    @NonNull
    public final Object VJmN() {
        return new CustomColumn();
    }

}
