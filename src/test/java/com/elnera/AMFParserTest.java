/*
 * Builds AMF messages byte by byte and checks what AMFParser makes of them: an AMF0 body whose
 * last value refers back to an earlier object, an AMF3 body that reuses traits and a string by
 * reference, and JSON, which both parse entry points refuse.
 */
package com.elnera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AMFParserTest {

	/**
	 * Under JUnit's default lifecycle each test method gets a new instance, so each test starts
	 * from an empty buffer.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	/**
	 * writeUTF puts a two-byte length before the bytes, the form AMF0 uses here for the target,
	 * the response and object keys.
	 */
	private void utf(String s) throws IOException {
		out.writeUTF(s);
	}

	/** An AMF3 string written inline: U29 length << 1 | 1, then the UTF-8 bytes. */
	private void amf3String(String s) throws IOException {
		final byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// The length goes out as one byte, so this encodes only strings of up to 63 bytes; for
		// "name", 4 << 1 | 1 is 9.
		out.writeByte(b.length << 1 | 1);
		out.write(b);
	}

	@Test
	void readsAnAmf0MessageWithAReferenceToAnEarlierObject() throws IOException {
		out.writeShort(0); // version
		out.writeShort(0); // headers
		out.writeShort(1); // bodies
		utf("svc.echo");
		utf("/1");
		out.writeInt(-1);
		out.writeByte(10); // strict array of 3
		out.writeInt(3);
		out.writeByte(0);
		out.writeDouble(1.5);
		out.writeByte(3); // object {a: true}
		utf("a");
		out.writeByte(1);
		out.writeByte(1);
		utf("");
		// Marker 9 after the empty key ends the object's properties.
		out.writeByte(9);
		out.writeByte(7); // reference to the object (index 1: the array is 0)
		out.writeShort(1);

		final AmfMessage message = new AMFParser().parse(bytes.toByteArray());

		assertEquals(0, message.getVersion());
		final AMFBody body = message.getBodies().get(0);
		assertEquals("svc.echo", body.getTarget());
		assertEquals("/1", body.getResponse());
		final AMFArray params = assertInstanceOf(AMFArray.class, body.getData());
		assertEquals(1.5, params.get(0));
		final AMFObject object = assertInstanceOf(AMFObject.class, params.get(1));
		assertEquals(Boolean.TRUE, object.get("a"));
		// The reference is kept as a wrapper whose referable is the very object parsed at index 1.
		assertSame(object, ((AMFWrapper) params.get(2)).getReferable());
	}

	@Test
	void readsAmf3ObjectsWithStringAndTraitsReferences() throws IOException {
		out.writeShort(3);
		out.writeShort(0);
		out.writeShort(1);
		utf("null");
		utf("/2");
		out.writeInt(-1);
		out.writeByte(17); // switch to AMF3
		out.writeByte(9); // dense array of 2
		out.writeByte(2 << 1 | 1);
		out.writeByte(1); // no named entries
		out.writeByte(10); // object, inline traits: 1 sealed member, not dynamic
		// 1 << 4 | 0b0011 is 19: bits 0 and 1 mark an inline object with inline traits, bit 3
		// (dynamic) stays clear, and the bits from 4 up give the sealed member count, 1.
		out.writeByte(1 << 4 | 0b0011);
		amf3String("com.example.Item");
		amf3String("name");
		out.writeByte(6);
		amf3String("first");
		out.writeByte(10); // object with traits reference 0
		// 0 << 2 | 0b01 is 1: an inline object whose traits are entry 0 of the traits table, the
		// ones read above.
		out.writeByte(0 << 2 | 0b01);
		out.writeByte(6); // string reference 2 ("first"; 0 and 1 are the class and member names)
		out.writeByte(2 << 1);

		final AmfMessage message = new AMFParser().parse(bytes.toByteArray());

		final AMFArray items = (AMFArray) message.getBodies().get(0).getData();
		final AMFTypedObject first = assertInstanceOf(AMFTypedObject.class, items.get(0));
		final AMFTypedObject second = assertInstanceOf(AMFTypedObject.class, items.get(1));
		assertEquals("com.example.Item", first.getName());
		assertSame(first.getClassDefinition(), second.getClassDefinition());
		// A string read inline comes back as a wrapped value; the same text reached through a
		// string reference comes back as a StringReference that still yields it.
		assertEquals("first", ((AMFWrappedValue) first.get("name")).getValue());
		final StringReference ref = assertInstanceOf(StringReference.class, second.get("name"));
		assertEquals("first", ref.getValue());
	}

	@Test
	void dataThatIsNoAmfMessageIsRejectedAsNotAmf() {
		final byte[] json = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
		assertThrows(NotAMFException.class, () -> new AMFParser().parse(json));
		assertThrows(NotAMFException.class, () -> new AMFParser().parseAlternate(json));
	}
}
