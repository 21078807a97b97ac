/*
 * Answers every external entity lookup with empty input, so the parser reads nothing from outside
 * the document.
 */
package com.solsavo.gui.transaction.viewers.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class EmptyEntityResolver implements EntityResolver {

	@Override
	public final InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
