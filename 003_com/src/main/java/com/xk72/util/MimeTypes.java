/*
 * Maps file extensions to content types and back, loaded from the bundled charles.mime.types
 * resource on the first getInstance call. Each line lists a content type followed by its
 * extensions, and the first mapping seen for a key wins. Name lookups take the text after the last
 * dot and fall back to application/octet-stream.
 */
package com.xk72.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class MimeTypes {

    /**
     * Extension to content type, filled from every extension on a line.
     */
    private Map<String, String> extensionToType = new HashMap<>();

    /**
     * Content type to the first extension on the first line that lists it.
     */
    private Map<String, String> typeToExtension = new HashMap<>();

    private static MimeTypes instance;

    public static MimeTypes getInstance() {
        if (instance == null) {
            try {
                instance = new MimeTypes(MimeTypes.class.getResourceAsStream("charles.mime.types"));
            } catch (IOException e) {
                throw new IllegalStateException("Failed to load default mime-types map", e);
            }
        }
        return instance;
    }

    private MimeTypes(InputStream inputStream) throws IOException {
        // Lines are decoded as ISO-8859-1; blank lines and lines starting with # are skipped.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1))) {
            String s = reader.readLine();
            while (s != null) {
                if (!s.isBlank() && !s.startsWith("#")) {
                    StringTokenizer izer = new StringTokenizer(s);
                    // Every other line needs a content type and at least one extension, or
                    // nextToken throws NoSuchElementException.
                    String contentType = izer.nextToken();
                    String extension = izer.nextToken();
                    // putIfAbsent keeps the earliest line's mapping when a key repeats.
                    this.extensionToType.putIfAbsent(extension, contentType);
                    this.typeToExtension.putIfAbsent(contentType, extension);
                    while (izer.hasMoreTokens()) {
                        this.extensionToType.putIfAbsent(izer.nextToken(), contentType);
                    }
                }
                s = reader.readLine();
            }
        }
    }

    public final @NonNull String getMimeType(File file) {
        return getMimeTypeForName(file.getName());
    }

    public final @NonNull String getMimeTypeForName(String name) {
        // Looks up the extension case-sensitively, e.g. a.tar.gz looks up gz; no extension or an
        // unknown one gives application/octet-stream.
        String extension = StringUtil.getExtension(name);
        if (extension.isEmpty()) {
            return "application/octet-stream";
        }
        String result = extensionToType.get(extension);
        if (result != null) {
            return result;
        }
        return "application/octet-stream";
    }

    /**
     * Null when the type never appears in the resource.
     */
    public final @Nullable String getExtensionForType(String contentType) {
        return typeToExtension.get(contentType);
    }
}
