package com.elnera;

/**
 * AMFUndefined
 * An undefined data type
 */
public class AMFUndefined implements AMFType {
	@Override
	public String getType() {
		// AMFWriter writes this type as the single marker byte 6 with no payload.
		return "Undefined";
	}
}
