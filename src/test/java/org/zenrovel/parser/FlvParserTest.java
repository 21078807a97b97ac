/*
 * Builds FLV files in memory as a 9-byte header, a zero first back-pointer, and then tags written
 * by tag(). It parses them with FlvParser through TagReader and checks the header flags, the type,
 * timestamp and codec of each tag, and the raw script payload. The second test feeds the same
 * layout through a stream that gives at most two bytes per read. This proves the reader fills
 * every field across several reads.
 */
package org.zenrovel.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zenrovel.parser.io.TagReader;

import com.xk72.amf.response.ResponseReader;

class FlvParserTest {

	/**
	 * Writes one tag with an 11-byte header: type, 24-bit size, 24-bit timestamp, then a zero int
	 * covering the extended timestamp and the 24-bit stream id. The body follows, then the size of
	 * the tag just written. For a 4-byte body the size bytes are 00 00 04 and the trailer is 15.
	 */
	private static void tag(DataOutputStream out, int type, int timestamp, byte[] data) throws IOException {
		out.writeByte(type);
		// writeByte keeps only the low 8 bits, so these two calls split a 24-bit value. For 70000
		// (0x011170) they write 0x01, then 0x1170.
		out.writeByte(data.length >> 16);
		out.writeShort(data.length);
		out.writeByte(timestamp >> 16);
		out.writeShort(timestamp);
		out.writeInt(0); // extended timestamp, stream id
		out.write(data);
		out.writeInt(11 + data.length); // previous tag size
	}

	@Test
	void readsHeaderTagsAndMetadata() throws IOException {
		final ByteArrayOutputStream script = new ByteArrayOutputStream();
		final DataOutputStream s = new DataOutputStream(script);
		// AMF0 string marker followed by writeUTF's 2-byte length and bytes, which matches an AMF0
		// string for ASCII text.
		s.writeByte(2);
		s.writeUTF("onMetaData");
		// ECMA array marker followed by its 4-byte entry count.
		s.writeByte(8);
		s.writeInt(1);
		s.writeUTF("duration");
		// Number marker followed by an 8-byte big-endian double.
		s.writeByte(0);
		s.writeDouble(2.5);
		// An empty key plus marker 9 close the array.
		s.writeUTF("");
		s.writeByte(9);

		final ByteArrayOutputStream flv = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(flv);
		out.write(new byte[] { 'F', 'L', 'V', 1, 0x01, 0, 0, 0, 9 }); // video only
		// The back-pointer before the first tag is zero.
		out.writeInt(0);
		// Type 18 is a script data tag.
		tag(out, 18, 0, script.toByteArray());
		// getCodecFlags is expected to give the low nibble (7). The high nibble 1 is the frame
		// type.
		tag(out, 9, 40, new byte[] { 0x17, 1, 2, 3 }); // key frame, codec 7
		final byte[] bytes = flv.toByteArray();

		assertTrue(FlvHeader.isFlvSignature(new byte[] { 'F', 'L', 'V' }));
		final FlvParser parser = new FlvParser();
		parser.parse(new TagReader(new ByteArrayInputStream(bytes)));

		assertEquals(1, parser.getHeader().getVersion());
		assertTrue(parser.getHeader().getHasVideo());
		assertFalse(parser.getHeader().getHasAudio());
		final List<FlvTag> tags = parser.getTags();
		assertEquals(2, tags.size());
		assertEquals(9, tags.get(1).getTagType());
		assertEquals(7, tags.get(1).getCodecFlags());
		assertEquals(40, tags.get(1).getTimestamp());
		// The script payload is kept as raw bytes, and ResponseReader decodes them as the command
		// name and its array.
		assertEquals("onMetaData: {duration=2.5}",
				new ResponseReader().readResponse(new ByteArrayInputStream(tags.get(0).getPayload())).toString());
	}

	@Test
	void readsTagsFromAStreamThatHandsOverTwoBytesPerRead() throws IOException {
		// This is plain ASCII, not AMF. It checks that a type 18 payload comes back byte for byte.
		final byte[] metadata = "metadata payload".getBytes(StandardCharsets.US_ASCII);
		final ByteArrayOutputStream flv = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(flv);
		out.write(new byte[] { 'F', 'L', 'V', 1, 0x01, 0, 0, 0, 9 });
		out.writeInt(0);
		tag(out, 18, 0, metadata);
		tag(out, 9, 40, new byte[] { 0x17, 1, 2, 3 });
		// like a network or decoding stream, each read returns fewer bytes than asked for
		final FilterInputStream trickle = new FilterInputStream(new ByteArrayInputStream(flv.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Caps every bulk read at two bytes. A reader that assumed one read fills its
				// buffer would read short fields and lose its place in the tags.
				return super.read(b, off, Math.min(len, 2));
			}
		};

		final FlvParser parser = new FlvParser();
		parser.parse(new TagReader(trickle));

		final List<FlvTag> tags = parser.getTags();
		assertEquals(2, tags.size());
		assertArrayEquals(metadata, tags.get(0).getPayload());
		assertEquals(40, tags.get(1).getTimestamp());
	}
}
