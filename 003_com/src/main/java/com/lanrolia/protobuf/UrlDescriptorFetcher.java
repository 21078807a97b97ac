/*
 * Downloads a descriptor set straight from a URI, with no caching, and parses the response body as
 * a FileDescriptorSet.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.DescriptorProtos;

import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;

import lombok.SneakyThrows;

final class UrlDescriptorFetcher implements DescriptorSetFetcher {
    /**
     * URL and I/O errors leave as unchecked exceptions through SneakyThrows, though fetch declares
     * none.
     */
    @SneakyThrows
    @Override
    public DescriptorProtos.FileDescriptorSet fetch(URI sourceUri) {
        URLConnection urlConnection = sourceUri.toURL().openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(false);

        urlConnection.connect();

        try (InputStream downloadIs = urlConnection.getInputStream()) {
            return DescriptorProtos.FileDescriptorSet.parseFrom(downloadIs);
        }
    }
}
