/*
 * Resolves an external entity, such as a DTD, from a resource named by the last path segment of
 * its system ID, found through the system class loader.
 */
package com.xk72.io;

import java.io.InputStream;
import java.util.Objects;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

final class ClasspathEntityResolver implements EntityResolver {
    ClasspathEntityResolver(final SaxContext context) {
        Objects.requireNonNull(context);
    }
    
    @Override
    public final InputSource
    resolveEntity(final String publicId, final String systemId) {
        final InputStream
        dtdStream;
        
        final int
        pos;
        
        if (systemId == null) return null;
        
        // A system ID like "a/b/foo.dtd" looks up "foo.dtd". A system ID with no slash, or with no
        // matching resource, returns null, so the parser falls back to its default resolution.
        if ((pos = systemId.lastIndexOf('/')) >= 0 
        && (dtdStream = ClassLoader.getSystemResourceAsStream(systemId.substring(pos + 1))) != null) {
            return new InputSource(dtdStream);
        }
        
        return null;
    }
    
}
