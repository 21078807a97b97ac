/*
 * Mutable single-value holder whose toString prints a fixed label instead of the one Lombok would
 * generate.
 */
package com.xk72.serialization;

import lombok.Data;

@Data
public final class PrimitiveContainer<T> {
    private T value;

    @Override
    public final String toString() {
        return "PrimitiveBridgeSerializationSupport.PrimitiveContainer(value=" + value + ")";
    }
}
