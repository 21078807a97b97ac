/*
 * Parses a stream as a serialized FileDescriptorSet for the resource cache; the constructor only
 * rejects a null loader and keeps nothing from it.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.xk72.util.StreamParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

final class DescriptorSetParser implements StreamParser {
    DescriptorSetParser(DescriptorSetLoader loader) {
        Objects.requireNonNull(loader);
    }

    @Override
    public Object parse(InputStream inputStream) throws IOException {
        return DescriptorProtos.FileDescriptorSet.parseFrom(inputStream);
    }
}
