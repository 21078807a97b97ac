package com.xk72.serialization;

import com.xk72.serialization.impl.ContentBuilder;
import com.xk72.serialization.impl.SerializationContext;
import com.xk72.serialization.impl.ValueWriter;
import com.xk72.serialization.handlers.NestedElement;
import com.xk72.io.SaxContext;
import com.xk72.io.TextWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles reading and writing a document.
 */
@NonNullByDefault
public final class XmlSerializer {

    private boolean indent;

    private final com.xk72.serialization.SerializationContext context;

    public XmlSerializer() {
        this(new SerializationContext());
    }

    public XmlSerializer(com.xk72.serialization.SerializationContext context) {
        this.context = context;
    }

    /**
     * Deserialises an object from the given input. The type of the result and the method used to read it are both
     * determined dynamically at runtime. Please use this with care.
     *
     * @param is
     * @return an object
     * @throws IOException for read / i/o errors
     */
    public @Nullable Object read(Reader is) throws IOException {
        // The resolver receives the root value the deserializer builds. Its value is returned once
        // parsing finishes.
        var resolver = new RootValueResolver(context);
        var ctx = new SaxContext(new XmlDeserializer(resolver, context));
        try {
            ctx.parse(new InputSource(is));
        } catch (SAXException s) {
            // A SerializationException raised during parsing arrives wrapped in a SAXException. It
            // is rethrown unwrapped so callers see it instead of a generic IOException.
            if (s.getCause() instanceof SerializationException) {
                throw (SerializationException) s.getCause();
            } else {
                throw new IOException(s);
            }
        }
        return resolver.getValue();
    }

    /**
     * Writes the given subject to the given output stream. The type of subject is checked at runtime.
     *
     * @param <T>
     * @param subject
     * @param output
     * @throws SerializationException
     */
    public <T> void write(@NonNull T subject, Writer output) throws SerializationException {
        // SerializationContext matches the exact runtime class, so a subclass of a registered type
        // is rejected here.
        var support = context.serializerByType(subject.getClass());
        if (support == null) {
            throw new SerializationException("Unsupported class to serialise: " + subject.getClass().getName());
        }
        @SuppressWarnings("unchecked") final var ts = (TypedSupport<T, ?>) support;

        // The name comes from the subject itself, so one serializer can give different values
        // different root names.
        final String rootElement = ts.getElementName(subject);

        final var builder = new ContentBuilder(context);
        // The root is bound as a single named object element in a fresh builder and is then
        // written through a NestedElement under the same name.
        builder.bindObject(rootElement, () -> ts, () -> subject, null);

        var builtHandler = new NestedElement(builder, new SerializationOptions());
        var printWriter = new PrintWriter(output);
        var out = new TextWriter(printWriter);
        // The indent flag is read once per write, so setIndent() must be called before write.
        out.setIndent(indent);
        builtHandler.writeElement(rootElement, new ValueWriter(out), context);
        if (printWriter.checkError()) {
            throw new SerializationException("Error writing output");
        }
    }

    /**
     * Enables indented output.
     *
     * @return this serializer
     */
    public final XmlSerializer setIndent() {
        indent = true;
        return this;
    }

}
