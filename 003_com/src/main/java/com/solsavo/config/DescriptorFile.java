/*
 * Holds a named descriptor as raw bytes.
 */
package com.solsavo.config;

import java.util.Arrays;

import lombok.Data;

@Data
public final class DescriptorFile {
	private String name;
	private byte[] desc;

	public DescriptorFile() {
	}

	public DescriptorFile(String name, byte[] descriptor) {
		this.name = name;
		// The array is stored as given, so later changes to the caller's array show here.
		this.desc = descriptor;
	}

	@Override
	public String toString() {
		// Arrays.toString lists every byte.
		return "ProtobufConfiguration.DescriptorFile(name=" + getName() + ", desc=" + Arrays.toString(getDesc()) + ")";
	}
}
