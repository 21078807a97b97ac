/*
 * Reads and writes an object whose properties a ValueConverter exposes as child handlers in a
 * Context. On read, startValue makes a container and has the converter register handlers for it.
 * handleNested routes each child element to the matching handler. endValue turns the container
 * into the object and passes it, or null, to the consumer. If the Context names one content
 * handler, the read and write steps are passed on to it. On write, each property is compared with
 * a blank object's, and only differing properties are written unless options force or forbid them.
 */
package com.xk72.serialization.handlers;

import com.xk72.serialization.Handler;
import com.xk72.serialization.ReadContext;
import com.xk72.serialization.SerializationException;
import com.xk72.serialization.SerializationException.UnknownObjectPropertyException;
import com.xk72.serialization.SerializationOptions;
import com.xk72.serialization.ValueConverter;
import com.xk72.serialization.Writer2;
import com.xk72.serialization.binding.Context;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class ObjectHandler<@Nullable T,@NonNull M> extends NamedHandler {
	private final ValueConverter<T,M> propertyCodec;
	private final Supplier<T> supplier;
	private final Consumer<T> consumer;
	/**
	 * The container, the nested Context and the null marker all belong to the read in progress;
	 * startValue sets them.
	 */
	private @Nullable M currentValue;
	private @Nullable Context nestedContext;
	private @Nullable ActionOwner nullHandler;

	public ObjectHandler(String name, ValueConverter<T,M> propertyCodec, @Nullable Supplier<T> supplier, @Nullable Consumer<T> consumer, SerializationOptions options) {
		super(name, options);
		this.propertyCodec = propertyCodec;
		// A missing supplier or consumer becomes a method that throws with this handler's name, so
		// it fails only if used.
		this.supplier = supplier != null ? supplier : this::unsetGetter;
		this.consumer = consumer != null ? consumer : this::unsetSetter;
	}

	@Override public final @Nullable Object getValue() {
		return supplier.get();
	}

	@Override public final void startValue(String name, ReadContext readContext) {
		currentValue = this.propertyCodec.createContainer();
		nestedContext = new Context(readContext);
		this.propertyCodec.readObject(nestedContext, name, currentValue, readContext);
		// Cleared so that a null marker from an earlier read cannot mark this one as null.
		nullHandler = null;
		if (nestedContext.getContentHandler() != null)
			nestedContext.getContentHandler().startValue(name, readContext);
	}

    @Override public final Handler handleNested(String name, ReadContext readContext) throws SerializationException {
    	if (nestedContext.getContentHandler() != null)
    		return nestedContext.getContentHandler().handleNested(name, readContext);

    	// A "null" child is remembered so that endValue can ask whether the whole object is null.
    	if ("null".equals(name))
    		return nullHandler = new ActionOwner(options);

    	final Handler handler = nestedContext.getHandler(name);
		if (handler != null)
			return handler;
		// Strict reads reject unknown children; otherwise an UnknownElementHandler takes them.
		if (readContext.isStrict())
			throw new UnknownObjectPropertyException("Unknown element \"" + name + "\" in \"" + this.name + "\" with support \"" + this.propertyCodec.getClass().getName() + "\"");
		else
			return new UnknownElementHandler(name, options);
    }

	@Override public final void endValue(String name, Object value, ReadContext readContext) throws SerializationException {
		if (nestedContext.getContentHandler() != null)
			nestedContext.getContentHandler().endValue(name, value, readContext);
		if (nullHandler != null) {
			// Null is passed only when the ActionOwner reports a null value; otherwise reading
			// goes on to convert the container.
			if (nullHandler.isNullValue()) {
				consumer.accept(null);
				return;
			}
			nullHandler = null;
		}
		consumer.accept(propertyCodec.fromContainer(this.currentValue));
		currentValue = null;
	}

	@Override public final void writeValue(String name, Writer2 writer, ReadContext readContext) throws SerializationException {
		// 1) Determine if we have anything to compare with
		final @Nullable T value = this.supplier.get();
		if (value == null) {
			writer.writeNull(name);
			return;
		}

		// 2) Read the contents of the object as Handlers
		final Context handlersContainer = new Context(readContext);
		// The converter fills the Context with handlers, which the steps below use for getValue
		// and writeValue.
		this.propertyCodec.writeObject(handlersContainer, name, value, readContext);
		if (handlersContainer.getContentHandler() != null) {
			handlersContainer.getContentHandler().writeValue(name, writer, readContext);
		} else {
			// 3) Load a blank instance so we can compare with the empty values
			final Context emptyHandlersContainer = new Context(readContext);
			// A blank object is made by converting a fresh container, which gives the default
			// value of each property for comparison.
			T emptyObject = propertyCodec.fromContainer(propertyCodec.createContainer());
			this.propertyCodec.writeObject(emptyHandlersContainer, name, emptyObject, readContext);

			// 4) Write any property which is different to it's empty value
			writer.startObject(name);
			final Map<String, Handler> childHandlers = handlersContainer.getHandlers();
			for (Map.Entry<String, Handler> entry : childHandlers.entrySet()) {
				final String elementName = entry.getKey();
				final Handler contentHandler = entry.getValue();
				if (contentHandler.getOptions().isNoSerialize())
					continue;
				// Firstly, if we've been explicity told to write, do it
				final boolean writeThisValue;
				if (contentHandler.getOptions().isAlwaysSerialize()) {
					writeThisValue = true;
				} else {
					// Normally we'd only write if the value is different from empty
					Object c1 = emptyHandlersContainer.getHandler(elementName).getValue();
					Object c2 = contentHandler.getValue();
					writeThisValue = !Objects.equals(c1, c2);
				}
				if (writeThisValue)
					contentHandler.writeValue(elementName, writer, readContext);
			}
			writer.endObject();
		}
	}

}
