package com.xk72.serialization;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.eclipse.jdt.annotation.NonNullByDefault;

/**
 * Options of a bound element.
 */
@NonNullByDefault
@EqualsAndHashCode
@ToString
public final class SerializationOptions {

    /**
     * If true, this value cannot be null.
     */
    private boolean nonNull;

    /**
     * If true, this collection will not contain null values.
     */
    @Getter
    private boolean containsNonNull;

    /**
     * If true this element should not be serialized, only deserialized.
     */
    @Getter
    private boolean noSerialize;

    /**
     * If true this element should not be deserialized, only serialized.
     */
    private boolean noDeserialize;

    /**
     * If true, the element should be bound as an attribute.
     */
    @Getter
    private boolean asAttribute;

    /**
     * If true, the value should always be serialised or deserialised.
     */
    @Getter
    private boolean alwaysSerialize;

    /**
     * Each setter only switches its flag on and returns this, so calls can be chained. Every flag
     * starts false, and none can be cleared once set.
     */
    public final SerializationOptions setNonNull() {
        this.nonNull = true;
        return this;
    }

    /**
     * ContentBuilder.bindInts always sets this flag, because its int[] elements cannot hold null.
     */
    public final SerializationOptions setContainsNonNull() {
        this.containsNonNull = true;
        return this;
    }

    public final SerializationOptions setAsAttribute() {
        this.asAttribute = true;
        return this;
    }

    public final SerializationOptions setAlwaysSerialize() {
        this.alwaysSerialize = true;
        return this;
    }

}
