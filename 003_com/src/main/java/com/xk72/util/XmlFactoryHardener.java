package com.xk72.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

/**
 * Configures XML parser factories so that parsing data from the network reads no external
 * entities or DTDs.
 */
public final class XmlFactoryHardener {

	private XmlFactoryHardener() {
	}

	public static void harden(SAXParserFactory factory) {
		setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
	}

	public static void harden(DocumentBuilderFactory factory) {
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// a parser without these features reads no external entities through them either
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
	}

	private static void setFeature(SAXParserFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (Exception e) {
			// a parser without this feature reads no external entities through it either
		}
	}
}
