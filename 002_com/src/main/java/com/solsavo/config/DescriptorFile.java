/*
 * Pairs a name with raw descriptor bytes. Lombok supplies accessors, equals and hashCode, and
 * toString prints every byte through Arrays.toString.
 */
package com.solsavo.config;

import java.util.Arrays;

import lombok.Data;

@Data
public final class DescriptorFile {
	private String name;
	private byte[] descriptor;

	public DescriptorFile() {
	}

	public DescriptorFile(String name, byte[] descriptor) {
		this.name = name;
		this.descriptor = descriptor;
	}

	@Override
	public final String toString() {
		return "ProtobufConfiguration.DescriptorFile(name=" + getName() + ", desc=" + Arrays.toString(getDescriptor())
				+ ")";
	}
}
