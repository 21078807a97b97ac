/*
 * Resolves XML external entities by looking up the last segment of their system ID on the system
 * class path.
 */
package com.xk72.core;

import java.io.InputStream;
import java.util.Objects;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

final class SystemResourceEntityResolver implements EntityResolver {
	SystemResourceEntityResolver(XmlParseContext context) {
		context= Objects.requireNonNull(context);
	}

	@Override
	public final InputSource resolveEntity(String publicId, String systemId) {
		if (systemId != null) {
			int pos= systemId.lastIndexOf('/');
			if (pos >= 0) {
				// Only the text after the last slash is looked up, e.g. "dir/a.dtd" becomes
				// "a.dtd"; an ID with no slash or a name not found yields null, leaving resolution
				// to the parser.
				String name= systemId.substring(pos + 1);
				InputStream stream= ClassLoader.getSystemResourceAsStream(name);
				if (stream != null)
					return new InputSource(stream);
			}
		}
		return null;
	}
}
