/*
 * Saves and loads object graphs as UTF-8 XML through one shared SupportRegistry. save writes a
 * fixed XML declaration and a version marker line before the serialized body. load checks that
 * marker in the first 80 characters before handing the whole reader to XmlSerialization.
 */
package com.xk72.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.XmlSerialization;
import com.xk72.serialization.builder.SupportRegistry;

public final class SerializationFiles
{
    private final static Charset charset = StandardCharsets.UTF_8;

    @SuppressWarnings("null")
    private static @NonNull SupportRegistry serializer = new SupportRegistry();

    public static void save(@NonNull File file, @NonNull Object object) throws IOException
	{
        try (Writer out = new BufferedWriter(new FileWriter(file, charset))) {
            out.write("<?xml version='1.0' encoding='UTF-8' ?>\n");
            // load looks for this exact marker text, so changing it here makes earlier files
            // unreadable.
            out.write("<?charles serialisation-version='2.0' ?>");
            out.write("\n");

            new XmlSerialization(SerializationFiles.serializer).newWriter().write(object, out);

            out.flush();
        }
	}

    public static Object load(@NonNull File file) throws IOException
	{
        try (Reader in = new BufferedReader(new FileReader(file, charset))) {
            // The mark limit matches the 80-char peek buffer, so reset can rewind after reading up
            // to 80 characters.
            in.mark(80);
            char[] buf = new char[80];

            int l = 0;
            // Keeps reading until 80 characters are buffered or the stream ends, because a single
            // read may return fewer.
            for (int c; l < buf.length && (c = in.read(buf, l, buf.length - l)) >= 0; l += c);

            String header = new String(buf, 0, l);
            // Rewinds so the XML reader sees the file from its first character, declaration
            // included.
            in.reset();

            if (header.contains("<?charles serialisation-version='2.0' ?>")) {
                return new XmlSerialization(SerializationFiles.serializer).read(in);
            } else {
                throw new IOException("Unexpected XML serialization format");
            }
        }
	}
}
