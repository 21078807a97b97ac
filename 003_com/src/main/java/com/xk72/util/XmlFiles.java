/*
 * Saves and loads objects as UTF-8 XML files, sharing one static SerializationContext between
 * writing and reading. writeXml writes an XML declaration, a version processing instruction and
 * then the indented serializer output. readXml peeks at the first 80 characters to require that
 * same instruction before deserializing from the start of the file.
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

import com.xk72.serialization.XmlSerializer;
import com.xk72.serialization.impl.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class XmlFiles {

  private static final Charset UTF8 = StandardCharsets.UTF_8;

  private static @NonNull SerializationContext xmlConfig = new SerializationContext();


  public static void writeXml(@NonNull File file, @NonNull Object what) throws IOException {
    // try-with-resources closes the writer, and with it the file, even when serialization throws.
    try (BufferedWriter bis = new BufferedWriter(new FileWriter(file, UTF8))) {
      Object inObj = what;
      Writer outStream = bis;

      // The 39-character declaration plus its newline, followed by the 40-character marker, fill
      // exactly the 80 characters that readXml inspects.
      bis.write("<?xml version='1.0' encoding='UTF-8' ?>\n");
      outStream.write("<?charles serialisation-version='2.0' ?>");
      outStream.write("\n");
      new XmlSerializer(xmlConfig).setIndent().write(inObj, outStream);
      outStream.flush();
    }
  }

  public static Object readXml(@NonNull File file) throws IOException {
    try (BufferedReader bbi = new BufferedReader(new FileReader(file, UTF8))) {
      Reader inStream = bbi;

      // first read the start of the file
      bbi.mark(80);
      Reader stream = inStream;
      char[] buf = new char[80];
      int totalRead = 0;
      int numChars;
      // A single read may return fewer characters, so reading loops until the buffer is full or
      // the end of the file is reached.
      while (totalRead < buf.length && (numChars = stream.read(buf, totalRead, buf.length-totalRead)) >= 0)
        totalRead += numChars;
      String line1 = new String(buf, 0, totalRead);
      // Rewinds so the serializer sees the whole document, declaration included.
      inStream.reset();

      // make sure it's the correct tag and version
      if (!line1.contains("<?charles serialisation-version='2.0' ?>"))
        throw new IOException("Unexpected XML serialization format");

      return new XmlSerializer(xmlConfig).read(inStream);
    }
  }

}
