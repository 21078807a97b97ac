package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.config.ProtobufConfiguration;
import com.google.protobuf.ByteString;
import com.lanrolia.protobuf.DescriptorPoolBase;
import com.lanrolia.protobuf.DynamicMessageType;
import com.xk72.protobuf.NoSuchMessageTypeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A utility class for taking <code>Any</code>-protocol buffer messages and decoding the <code>any.value</code> field
 * to a <code>Message</code> using a {@link DescriptorPoolBase} to obtain a {@link DynamicMessageType} to parse the
 * message.
 *
 */
public final class AnyMessageDecoder {

    // INSTANCE MEMBERS

    private final DescriptorPoolBase resolver;


    // CONSTRUCTORS

    public AnyMessageDecoder(DescriptorPoolBase fr) {
        this.resolver = fr;
    }


    // ACCESSORS

    /**
     * Decodes the value of an <code>Any</code> message using this AnyMessageDecoder's resolver.
     *
     * @param typeHref is the type-href for the <code>any.type_url</code> field
     * @param value the data from the <code>any.value</code> field
     *
     * @return a parsed message parsed with this resolver
     * @throws RuntimeException if the any.type_url fails to resolve any message type or the data cannot be read
     */
    public final ParsedMessage decode(String typeHref, ByteString value) {
        // Throws before any bytes are read if no message type can be found for the href.
        DynamicMessageType mt = findMessageType(typeHref);

        try (InputStream in = value.newInput()) {
            return new ParsedMessage(mt.getExtensions(), mt.parseFrom(in));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    // IMPLEMENTATION

    private DynamicMessageType findMessageType(String href) {
        // The part after the last '/' is the type name and the part before it picks the pool. For
        // example, "type.googleapis.com/foo.Bar" gives url "type.googleapis.com" and name
        // "foo.Bar".
        int idx = href.lastIndexOf('/');
        String url;
        if (idx < 0) {
            url = null;
        } else {
            url = href.substring(0, idx);
            href = href.substring(idx + 1);
        }

        try {
            DescriptorPoolBase pkgPool;
            if (url == null || url.equals("type.googleapis.com")) {
                // Google's own type URLs, and bare type names, resolve against this decoder's pool
                pkgPool = resolver;
            } else {
                ProtobufConfiguration config = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
                pkgPool = AbstractProtocolBuffersViewer.getDescriptorCache().appendUris(resolver, config.isCacheDescriptors(), config.getHeuristicTTL(), url);
            }
            return pkgPool.getMessageType(href);

        } catch (Exception e1) {
            // Try again using the default pool
            try {
                return AbstractProtocolBuffersViewer.getDescriptorCache().getPool().getMessageType(href);
            } catch (NoSuchMessageTypeException e2) {
                // Try without a message type name
                try {
                    return AbstractProtocolBuffersViewer.getDescriptorCache().getPool().getMessageType(null);
                } catch (NoSuchMessageTypeException e3) {
                    // If even the unnamed lookup fails, the error from the named lookup is the one
                    // reported.
                    throw new RuntimeException(e2);
                }
            }
        }
    }
}
