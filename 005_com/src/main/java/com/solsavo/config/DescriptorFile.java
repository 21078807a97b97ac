/*
 * Holds a name with a byte array; Lombok supplies accessors and both constructors, while toString
 * lists every byte through Arrays.toString.
 */
package com.solsavo.config;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public final class DescriptorFile {
	private String name;
	private byte[] desc;

	@Override
	public String toString() {
		return "ProtobufConfiguration.DescriptorFile(name=" + getName() + ", desc=" + Arrays.toString(getDesc()) + ")";
	}
}
