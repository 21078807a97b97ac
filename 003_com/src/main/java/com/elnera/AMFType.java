package com.elnera;

/**
 * An AMF value that names its own type for display.
 */
public interface AMFType {
	String getType();
}
