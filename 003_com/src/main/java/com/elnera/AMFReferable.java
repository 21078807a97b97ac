package com.elnera;

/**
 * A value that AMF data may refer to again by its index in a reference table.
 */
public interface AMFReferable extends AMFType {
	@Override
	String getType();
}
