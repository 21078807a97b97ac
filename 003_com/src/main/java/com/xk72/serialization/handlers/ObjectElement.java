/*
 * Reads and writes an object through an ObjectSerializer, which creates a mutable state, registers
 * field handlers and converts the state to the value. On a read, setAttribute creates the state
 * and its field handlers, addChild routes children, and writeValue delivers the converted value or
 * null to the consumer. setAttribute must come first, because children is created there. On a
 * write, writeElement takes the value from the supplier and writes only the fields that differ
 * from those of a default instance.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.ConfigurableSettings;
import com.xk72.serialization.ElementHandler;
import com.xk72.serialization.ObjectSerializer;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationException.UnknownObjectPropertyException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.impl.ContentBuilder;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class ObjectElement<@Nullable T, @NonNull M> extends ElementBase {
    private final ObjectSerializer<T, M> codec;
    private final Supplier<T> valueSupplier;
    private final Consumer<T> valueConsumer;
    /**
     * state, children and nullElement belong to the current read and are set up by setAttribute.
     */
    private @Nullable M state;
    private @Nullable ContentBuilder children;
    private @Nullable NullElement nullElement;

    public ObjectElement(String name, ObjectSerializer<T, M> serializer, @Nullable Supplier<T> supplier, @Nullable Consumer<T> consumer, SerializationOptions options) {
        super(name, options);
        this.codec = serializer;
        this.valueSupplier = supplier != null ? supplier : this::rejectGet;
        // A null supplier or consumer falls back to the base class's rejectGet/rejectSet.
        this.valueConsumer = consumer != null ? consumer : this::rejectSet;
    }

    @Override
    public final @Nullable Object getValue() {
        return valueSupplier.get();
    }

    /**
     * Used for an object to be read in.
     */
    @Override
    public final void setAttribute(String elementName, SerializationContext registry) {
        state = codec.newInstance();
        children = new ContentBuilder(registry);
        codec.readFields(children, elementName, state, registry);
        nullElement = null;
        // When readFields registered a content handler, it takes over the element: it receives
        // setAttribute here, every addChild, and the content in writeValue.
        if (children.getContentHandler() != null) {
            children.getContentHandler().setAttribute(elementName, registry);
        }
    }

    /**
     * Used for an object to be read in.
     */
    @Override
    public final ElementHandler addChild(String elementName, SerializationContext registry) throws SerializationException {
        ElementHandler handler;
        if (children.getContentHandler() != null) {
            return children.getContentHandler().addChild(elementName, registry);
        } else if ("null".equals(elementName)) {
            // Kept so that writeValue can tell whether the object was given as null.
            return this.nullElement = new NullElement(this.context);
        } else if ((handler = children.findHandler(elementName)) == null) {
            // An unknown child throws only when registry.isEmpty(). Otherwise an
            // IgnoredElementHandler is returned and reading continues.
            if (registry.isEmpty()) {
                throw new UnknownObjectPropertyException("Unknown element \"" + elementName + "\" in \"" + name + "\" with support \"" + this.codec.getClass().getName() + "\"");
            }
            return new IgnoredElementHandler(elementName, this.context);
        }
        return handler;
    }

    @Override
    public final void writeValue(String elementName, Object elementValue, SerializationContext registry) throws SerializationException {
        // The content handler gets the content first, and the object value is still delivered
        // below.
        if (children.getContentHandler() != null) {
            children.getContentHandler().writeValue(elementName, elementValue, registry);
        }

        NullElement nullElement;
        // A "null" child whose flag is still true makes the result null. With <null>false</null>,
        // nullElement is reset and the converted state is delivered instead.
        if ((nullElement = this.nullElement) != null) {
            if (nullElement.isFlag()) {
                this.valueConsumer.accept(null);
                return;
            }
            this.nullElement = null;
        }
        this.valueConsumer.accept(this.codec.toValue(this.state));
        // The state is dropped after delivery, so the next read needs setAttribute again.
        this.state = null;
    }

    /**
     * Write this element out
     */
    @Override
    public final void writeElement(String elementName, ConfigurableSettings settings, SerializationContext registry) throws SerializationException {
        Object value;
        // A null value produces settings.enable(elementName) instead of any fields.
        if ((value = this.valueSupplier.get()) == null)
            settings.enable(elementName);
        else {
            @SuppressWarnings("unchecked")
            ContentBuilder children = new ContentBuilder(registry);
            this.codec.writeFields(children, elementName, (T) value, registry);

            // When a content handler is registered, it writes the whole element itself.
            if (children.getContentHandler() != null)
                children.getContentHandler().writeElement(elementName, settings, registry);
            else {
                // Fields of a default instance, so fields still holding their default value can be skipped.
                @SuppressWarnings("unchecked")
                ContentBuilder defaults = new ContentBuilder(registry);
                // The default instance goes through newInstance and toValue, then writeFields,
                // exactly like the real value, so handlers with the same names can be compared.
                this.codec.writeFields(defaults, elementName, this.codec.toValue(this.codec.newInstance()), registry);

                // disable/disableAll bracket the field output. Always-serialize fields are always
                // written, no-serialize fields never, and the rest only when Objects.equals says
                // they differ from the default. Every written name must also exist in the
                // defaults, or findHandler returns null.
                settings.disable(elementName);
                // Example: a field whose default is 0 is skipped when its value is 0 unless it is
                // always-serialize, and written when its value is 5.
                for (Map.Entry<String, ElementHandler> entry : children.getHandlers().entrySet())
                    if (!entry.getValue().getOptions().isNoSerialize())
                        if (entry.getValue().getOptions().isAlwaysSerialize() || !Objects.equals(defaults.findHandler(entry.getKey()).getValue(), entry.getValue().getValue()))
                            entry.getValue().writeElement(entry.getKey(), settings, registry);
                settings.disableAll();
            }
        }
    }
}
