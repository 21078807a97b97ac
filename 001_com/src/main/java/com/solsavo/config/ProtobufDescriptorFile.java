package com.solsavo.config;

import java.util.Arrays;

import lombok.Data;

/**
 * Simple class to represent a protobuf descriptor file which has a "name" and binary protobuf data.
 */
@Data
public final class ProtobufDescriptorFile {
    /**
     * A named binary protobuf descriptor.
     */
    private String name;
    private byte[] descriptor;

    public ProtobufDescriptorFile() {
    }

    public ProtobufDescriptorFile(String _name, byte[] _descriptor) {
        name = _name;
        descriptor = _descriptor;
    }

    @Override
    public String toString() {
        // Prints the descriptor byte by byte through Arrays.toString, which gives "null" when it
        // is unset.
        return "ProtobufConfiguration.DescriptorFile(name=" + getName() + ", desc=" + Arrays.toString(getDescriptor()) + ")";
    }
}
