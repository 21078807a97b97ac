package com.elnera;

/**
 * An anonymous object: its properties in the order they were read.
 */
public class AMFObject extends AMFMixedArray {
	@Override
	public String getType() {
		return "Object";
	}
}
