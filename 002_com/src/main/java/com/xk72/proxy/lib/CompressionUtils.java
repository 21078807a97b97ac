package com.xk72.proxy.lib;

import com.github.luben.zstd.ZstdInputStream;
import com.xk72.gzip.GzipInputStream;
import com.xk72.proxy.io.UnixCompressInputStream;
import com.xk72.util.FileUtil;
import com.xk72.util.ZlibInflater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.InflaterInputStream;

import lombok.SneakyThrows;

import org.brotli.dec.BrotliInputStream;

public final class CompressionUtils 
{
	/**
	 * Matching ignores case and maps x- aliases to the bare name. Unknown values and null are
	 * returned unchanged.
	 */
	public static String normalizeEncoding(String contentEncoding) 
	{
		if (contentEncoding != null)
		{
			if (contentEncoding.equalsIgnoreCase("gzip") || contentEncoding.equalsIgnoreCase("x-gzip"))
				return "gzip";
			else if (contentEncoding.equalsIgnoreCase("compress") || contentEncoding.equalsIgnoreCase("x-compress"))
				return "compress";
			else if (contentEncoding.equalsIgnoreCase("deflate") || contentEncoding.equalsIgnoreCase("x-deflate"))
				return "deflate";
			else if (contentEncoding.equalsIgnoreCase("br"))
				return "br";
			else if (contentEncoding.equalsIgnoreCase("zstd"))
				return "zstd";
		}
		return contentEncoding;
	}

	public static byte[] decodeBytes(byte[] bytes, String contentEncoding)
			throws ContentEncodingException 
	{
		InputStream in = openDecodingStream(new ByteArrayInputStream(bytes),
				contentEncoding);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			FileUtil.copy(in, baos);
		} catch (IOException e) {
			// When some output was decoded before the error, the partial bytes are returned
			// instead of failing.
			if (baos.toByteArray().length == 0)
				throw new ContentEncodingException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				/* Ignored */
			}
		}
		try {
			baos.flush();
		} catch (IOException e) {
			/* Ignored */
		}
		return baos.toByteArray();
	}

	@SneakyThrows
	public static InputStream openDecodingStream(InputStream in, String contentEncoding) {
		try {
			if (contentEncoding.equals("gzip")) {
				return new GzipInputStream(in);
			} else if (contentEncoding.equals("compress")) {
				return new UnixCompressInputStream(in);
			} else if (contentEncoding.equals("deflate")) {
				// Capacity 4 because up to 4 bytes are pushed back: the 2 bytes read plus a 2-byte
				// synthetic header.
				PushbackInputStream pbin = new PushbackInputStream(in, 4);
				byte[] b2 = new byte[2];
				// Fewer than 2 bytes raises EOFException, which is wrapped in
				// ContentEncodingException.
				if (FileUtil.readFully(pbin, b2) == 2) {
					/*
					 * Check for RFC1950 "zlib" headers. If we can find a match, assume
					 * that RFC1950 encoding is in use. The chances of bad content being
					 * identified as such a header are low, but the fallback method is to
					 * simply disregard the header and decode it as a RFC1951 "deflate"
					 * stream. We push the header back first, of course.
					 */
					if (((((b2[0] & 0xff) << 8) + (b2[1] & 0xff)) % 31) == 0) {
						/*
						 * (A number modulo 31 = 0 means that the number is a whole-
						 * number multiple of 31.)
						 */
						pbin.unread(b2);
						return new InflaterInputStream(pbin, new ZlibInflater());
					} else {
						/*
						 * Push back the original data and push back a
						 * synthetic zlib header. CMF indicates DEFLATE and 32K window,
						 * and (CMF*256+FLG)%31 is a whole number.
						 */
						pbin.unread(b2);
						b2[0] = (byte) 0x78;
						b2[1] = (byte) 0x01;
						pbin.unread(b2);
						return new InflaterInputStream(pbin, new ZlibInflater());
					}
				} else {
					throw new EOFException("No header bytes for DEFLATE stream");
				}
			} else if (contentEncoding.equals("br")) {
				return new BrotliInputStream(in);
			} else if (contentEncoding.equals("zstd")) {
				// zstd needs the native library from ZstdSupport; without it the encoding is
				// reported unsupported.
				if (!ZstdSupport.isAvailable())
					throw new UnsupportedContentEncodingException(contentEncoding);
				return new ZstdInputStream(in);
			} else {
				throw new UnsupportedContentEncodingException(contentEncoding);
			}
		} catch (IOException e) {
			throw new ContentEncodingException(e);
		}
	}
}
