package com.xk72.proxy.lib;

import com.github.luben.zstd.ZstdInputStream;
import com.xk72.proxy.io.UnixCompressInputStream;
import com.xk72.stream.EofTolerantGzipInputStream;
import com.xk72.util.FileUtil;
import com.xk72.util.SafeInflater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.InflaterInputStream;

import org.brotli.dec.BrotliInputStream;

public final class CompressionUtils {

    /**
     * Canonical name for known encoding aliases, unmodified for anything else.
     */
    public static String normalizeEncoding(String encoding) {
        if (encoding != null) {
            if (encoding.equalsIgnoreCase("gzip") || encoding.equalsIgnoreCase("x-gzip")) {
                return "gzip";
            } else if (encoding.equalsIgnoreCase("compress") || encoding.equalsIgnoreCase("x-compress")) {
                return "compress";
            } else if (encoding.equalsIgnoreCase("deflate") || encoding.equalsIgnoreCase("x-deflate")) {
                return "deflate";
            } else if (encoding.equalsIgnoreCase("br")) {
                return "br";
            } else if (encoding.equalsIgnoreCase("zstd")) {
                return "zstd";
            }
        }
        return encoding;
    }

    /**
     * Decodes a whole body with decodingStream. The encoding must be non-null and already
     * canonical, because decodingStream compares it case-sensitively; run normalizeEncoding first.
     * A failure mid-copy still returns whatever was decoded, and only throws when nothing came
     * out.
     */
    public static byte[] decompress(byte[] content, String encoding) throws ContentEncodingException {
        InputStream in = decodingStream(new ByteArrayInputStream(content), encoding);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileUtil.copy(in, out);
        } catch (Exception ioe) {
            // copy blew up part-way through; fall through with the partial output if it
            // isn't empty. if we have nothing, propagate the failure.
            if (out.toByteArray().length == 0)
                throw new ContentEncodingException(ioe);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        try {
            out.flush();
        } catch (IOException ignored) {
        }
        return out.toByteArray();
    }

    public static InputStream decodingStream(InputStream source, String encoding) throws ContentEncodingException {
        try {
            if (encoding.equals("gzip")) {
                return new EofTolerantGzipInputStream(source);
            } else if (encoding.equals("compress")) {
                return new UnixCompressInputStream(source);
            } else if (encoding.equals("deflate")) {
                /*
                 * Walk through the first two bytes that indicate deflate. If they check out,
                 * then we're good. If they don't check out, then leave the bytes in place and
                 * put a zlib header in front so the data is read as raw deflate data.
                 */
                PushbackInputStream pb = new PushbackInputStream(source, 4);
                // Fewer than two bytes throws EOFException, which surfaces as
                // ContentEncodingException.
                byte[] deflate = new byte[2];
                if (FileUtil.readFully(pb, deflate) == 2) {
                    int cmdInfo = deflate[0] & 0xFF;
                    int flags = deflate[1] & 0xFF;
                    // zlib header rule: (CMF * 256 + FLG) is a multiple of 31. For example, 0x78
                    // 0x9C gives 30876 = 31 * 996.
                    if (((cmdInfo << 8) + flags) % 31 == 0) {
                        // looks fine
                        pb.unread(deflate);
                        return new InflaterInputStream(pb, new SafeInflater());
                    } else {
                        // looks not fine
                        pb.unread(deflate);
                        // The original two bytes are pushed back first, then 0x78 0x01 in front of
                        // them (30721 = 31 * 991). The pushback buffer of 4 holds all four bytes.
                        deflate[0] = 0x78;
                        deflate[1] = 1;
                        pb.unread(deflate);
                        return new InflaterInputStream(pb, new SafeInflater());
                    }
                } else
                    throw new EOFException("No header bytes for DEFLATE stream");
            } else if (encoding.equals("br"))
                return new BrotliInputStream(source);
            else if (encoding.equals("zstd")) {
                // Checked before construction so a missing native library reports the encoding as
                // unsupported.
                if (!ZstdSupport.isAvailable())
                    throw new UnsupportedContentEncodingException(encoding);
                return new ZstdInputStream(source);
            } else
                throw new UnsupportedContentEncodingException(encoding);
        } catch (IOException ex) {
            // Header reads done while building a stream (for example by the gzip or deflate
            // branches) fail here as ContentEncodingException.
            throw new ContentEncodingException(ex);
        }
    }
    /**
     * The body could not be decoded with its content encoding.
     */
    public static class ContentEncodingException extends IOException {

        private static final long serialVersionUID = 1L;

        public ContentEncodingException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * The content encoding is not one that decodingStream knows.
     */
    public static class UnsupportedContentEncodingException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public UnsupportedContentEncodingException(String encoding) {
            super("Unsupported content encoding: " + encoding);
        }
    }
}
