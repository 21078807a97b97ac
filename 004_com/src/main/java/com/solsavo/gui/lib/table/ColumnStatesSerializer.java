/*
 * Describes how IVLj column-state objects are serialized under the name "columnStates". configure
 * binds a "positions" property and a String-typed "identifiers" property to pairs of method
 * references on the instance. VJmN supplies a fresh IVLj.
 */
package com.solsavo.gui.lib.table;

import com.xk72.serialization.MvgE;
import com.xk72.serialization.pzcR;
import com.xk72.serialization.tHBK;

import org.eclipse.jdt.annotation.NonNull;

public final class ColumnStatesSerializer implements pzcR {

    @Override
    public final @NonNull String OPvq() {
        return "columnStates";
    }

    @Override
    public final @NonNull Class<@NonNull IVLj> yUjn() {
        return IVLj.class;
    }

    @Override
    public final void configure(@NonNull MvgE xStream, @NonNull String s, @NonNull Object instance, @NonNull tHBK context) {
        // The cast relies on instances being of the IVLj class reported by yUjn.
        IVLj columnStates = (IVLj) instance;
        MvgE converter = xStream;
        xStream.riSQ("positions", columnStates::yUjn, columnStates::VJmN);
        converter.yUjn("identifiers", String.class, columnStates::Vpnb, columnStates::VJmN);
    }

    @Override
    public final @NonNull Object VJmN() {
        return new IVLj();
    }
}
