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

import lombok.SneakyThrows;

public final class FileUtils
{
    /**
     * Creates the directory if needed, then checks that a file can be written in it. The probe
     * file is removed in every case.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean canCreateDir(File dir)
    {
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }

        final File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".tmp");
        try {
            return file.createNewFile();
        } catch (IOException ignored) {
            return false;
        } finally {
            file.delete();
        }
    }

    /**
     * SneakyThrows lets IOException from the save callback escape without being declared.
     */
    @SneakyThrows
    public static void writeAtomically(File file, FileWriterAction cb)
	{
		// ensure the parent directory exists
		if ((file.getParentFile() != null) && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// create the temporary file in the default temporary-file directory
		File temp = File.createTempFile("charles", StringUtil.getDotExtension(file.getName()));

		// Deletes the partial temporary file before passing the failure on, so the target file is
		// left untouched.
		try {
			cb.writeTo(temp);
        } catch (IOException e) {
            temp.delete();
            throw e;
        } catch (RuntimeException e) {
            temp.delete();
            throw e;
		}

		// try simply renaming it
		if (!temp.renameTo(file)) {
			// failing that, try to delete the old file and rename again
			if (!file.exists() || !file.delete() || !temp.renameTo(file)) {
				// otherwise, copy the newly saved temp file over the file we were writing to
				FileUtils.copyFile(temp, file);
				temp.delete();
			}
		}
	}

    public static void copyFile(File fromFile, File toFile) throws IOException
	{
		// Both streams are closed by copyAndClose.
		FileUtils.copyAndClose(new BufferedInputStream(new FileInputStream(fromFile)), new BufferedOutputStream(new FileOutputStream(toFile)));
	}

    /**
     * Copies in 64 KiB chunks until end of stream. Neither stream is closed.
     */
    @SneakyThrows
    public static void copy(InputStream in, OutputStream out)
    {
        byte[] buffer = new byte[65536];
        for (int l = in.read(buffer, 0, buffer.length); l != -1; l = in.read(buffer, 0, buffer.length)) {
            out.write(buffer, 0, l);
        }
    }

    /**
     * The nested finally blocks close the output even if the copy or the input close throws.
     */
    private static void copyAndClose(InputStream in, OutputStream out) throws IOException
	{
		try {
			try {
                FileUtils.copy(in, out);
            } finally {
				in.close();
			}
		} finally {
			out.close();
		}
	}

	/**
     * Read a stream and return the text found in it.
     *
     * @param is
     *            The InputStream
     * @param encoding
     *            The expected encoding
     * @return The text found in the stream
     * @throws IOException
     *             Thrown if an error occurs
     * @throws UnsupportedEncodingException
     *             Thrown if the encoding is not supported
     */
    public static String readText(InputStream is, String encoding) throws IOException
    {
    	// An unknown encoding name fails with UnsupportedEncodingException, an IOException.
    	// Closing the reader also closes the stream.
    	try (StringWriter writer = new StringWriter(); Reader reader = new InputStreamReader(is, encoding)) {
            char[] buf = new char[65536];
            for (int l = reader.read(buf, 0, buf.length); l != -1; l = reader.read(buf, 0, buf.length)) {
                writer.write(buf, 0, l);
            }
            return writer.toString();
        }
    }

    /**
     * Read a stream and return the text found in it.
     *
     * @param is
     *            The InputStream
     * @param charset
     *            The expected charset, or null for the platform default
     * @return The text found in the stream
     * @throws IOException
     *             Thrown if an error occurs
     */
    public static String readTextCharset(InputStream is, Charset charset) throws IOException
    {
        try (StringWriter writer = new StringWriter()) {
            try (Reader reader = charset != null ? new InputStreamReader(is, charset) : new InputStreamReader(is)) {
                char[] buf = new char[65536];

                for (int l = reader.read(buf, 0, buf.length); l != -1; l = reader.read(buf, 0, buf.length)) {
                    writer.write(buf, 0, l);
                }
                return writer.toString();
            }
        }
    }

    /**
     * Reads until the buffer is full or the stream ends. A 10-byte buffer filled by reads of 4 and
     * 6 returns 10, and a smaller result means end of stream.
     */
    public static int readFully(InputStream in, byte[] buffer) throws IOException
	{
		int read = 0;
		int count = buffer.length;
		for (int c = in.read(buffer, 0, count); c != -1; c = in.read(buffer, read, count)) {
			read += c;
			// Stopping here avoids a zero-length read once the buffer is full.
			if ((count -= c) <= 0) {
				break;
			}
		}
		return read;
	}
}
