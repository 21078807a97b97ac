/*
 * File and stream helpers: a writability probe, a replace that writes into a temporary file and
 * then moves or copies it over the target, buffered copying, and reading a whole stream into a
 * string or byte array. copy and readFully leave the streams open; copyFile and the string readers
 * close the input.
 */
package com.xk72.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.eclipse.jdt.annotation.NonNull;

import lombok.SneakyThrows;

public final class FileUtil {

    /**
     * Creates the directory if needed, then proves writability by creating and, in the finally
     * block, deleting a file named from the current time; either step failing gives false.
     */
    public static boolean isWritableDirectory(File path) {
        if (!path.isDirectory()) {
            if (!path.mkdirs()) {
                return false;
            }
        }
        File test = new File(path, String.valueOf(System.currentTimeMillis()) + ".tmp");
        try {
            return test.createNewFile();
        } catch (IOException e) {
            return false;
        } finally {
            test.delete();
        }
    }

    @SneakyThrows
    public static void writeAtomically(File target, FileWriterAction writer) {
        if (target.getParentFile() != null) {
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
        }
        // The temporary file lives in the default temporary directory with the target's extension,
        // e.g. .xml for data.xml; a failed write deletes it and rethrows.
        @NonNull File temp = File.createTempFile("charles", StringUtil.getDotExtension(target.getName()));
        try {
            writer.writeTo(temp);
        } catch (IOException | RuntimeException e) {
            temp.delete();
            throw e;
        }
        // renameTo can fail, for example when the target exists on some platforms or lies on
        // another file system; the target is then deleted and the rename retried, and as a last
        // resort the bytes are copied and the temporary file deleted.
        if (!temp.renameTo(target)) {
            if (target.exists() && target.delete()) {
                if (temp.renameTo(target)) {
                    return;
                }
            }
            try {
                FileUtil.copyFile(temp, target);
            } finally {
                temp.delete();
            }
        }
    }

    /**
     * Opens input before output; if the output cannot be opened the input is closed before
     * rethrowing, and copyAndClose closes both once copied.
     */
    public static void copyFile(File from, File to) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(from);
        InputStream inputStream = new BufferedInputStream(fileInputStream);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(to);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
        OutputStream outputStream = new BufferedOutputStream(fileOutputStream);
        copyAndClose(inputStream, outputStream);
    }

    @SneakyThrows
    public static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[64 * 1024];
        int bytesRead;
        bytesRead = in.read(buffer, 0, buffer.length);
        while (bytesRead != -1) {
            out.write(buffer, 0, bytesRead);
            bytesRead = in.read(buffer, 0, buffer.length);
        }
    }

    /**
     * Nested finally blocks close the output even when closing the input throws.
     */
    private static void copyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }

    /**
     * An unknown charset name makes the InputStreamReader constructor throw
     * UnsupportedEncodingException; closing the reader closes the input.
     */
    public static String readStringWithCharsetName(InputStream in, String charset) throws IOException {
        try (StringWriter sw = new StringWriter();
                Reader reader = new InputStreamReader(in, charset)) {
            char[] buffer = new char[64 * 1024];
            int n = reader.read(buffer, 0, buffer.length);
            while (n != -1) {
                sw.write(buffer, 0, n);
                n = reader.read(buffer, 0, buffer.length);
            }
            return sw.toString();
        }
    }

    /**
     * A null charset falls back to the platform default.
     */
    public static String readStringWithCharset(InputStream in, Charset charset) throws IOException {
        try (StringWriter sw = new StringWriter()) {
            try (Reader reader = charset != null ? new InputStreamReader(in, charset) : new InputStreamReader(in)) {
                char[] buffer = new char[64 * 1024];
                int n = reader.read(buffer, 0, buffer.length);
                while (n != -1) {
                    sw.write(buffer, 0, n);
                    n = reader.read(buffer, 0, buffer.length);
                }
                return sw.toString();
            }
        }
    }

    /**
     * Loops because one read may return fewer bytes; the result equals buffer.length unless the
     * stream ended first, and an empty buffer gives 0.
     */
    public static int readFully(InputStream inputStream, byte[] buffer) throws IOException {
        int total = 0;
        int remaining = buffer.length;
        int bytesRead = inputStream.read(buffer, 0, remaining);
        while (bytesRead != -1 && remaining > 0) {
            total += bytesRead;
            remaining -= bytesRead;
            bytesRead = inputStream.read(buffer, total, remaining);
        }
        return total;
    }
}
