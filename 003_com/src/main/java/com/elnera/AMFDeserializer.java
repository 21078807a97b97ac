/*
 * Turns a byte stream of AMF0 and AMF3 values into the object model. readValue dispatches on an
 * AMF0 type byte, and one marker hands off to readAmf3Value, which calls the array, object, vector
 * and dictionary readers recursively. Four reference tables record values in the order they are
 * first read, so a later reference is just an index into one of them. Each new container is added
 * to its table before its children are read, so cycles resolve. readHeader must run at the start
 * of each part, and input must be set before any read.
 */
package com.elnera;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads AMF0 values, and the AMF3 values that an AMF0 "AVM+" marker switches to. Strings are read
 * as AMFWrappedValue, objects and arrays as AMFObject, AMFTypedObject, AMFMixedArray and AMFArray,
 * and references to values read before as AMFWrapper, StringReference and DateReference.
 */
public class AMFDeserializer implements AMFDataInput {
	/**
	 * Not set here: a subclass or caller must assign it before any read method runs.
	 */
	protected AmfDataInputStream input;
	/**
	 * Used only to create externalizable objects; the default knows just the classes its
	 * constructor registers.
	 */
	protected AMFContext context = new AMFContext();

	/**
	 * AMF0 objects, ECMA arrays, strict arrays and typed objects, in the order their markers were
	 * read; AMF0 references index into this list.
	 */
	private final List<AMFReferable> amf0References = new ArrayList<AMFReferable>();
	/**
	 * AMF3 objects, arrays, dates, XML and byte arrays share this one table and its index space.
	 */
	private final List<Object> objectReferences = new ArrayList<Object>();
	/**
	 * Holds only non-empty strings, so an empty string never takes an index.
	 */
	private final List<AMFWrappedValue> stringReferences = new ArrayList<AMFWrappedValue>();
	private final List<TraitsInfo> traitsReferences = new ArrayList<TraitsInfo>();

	/**
	 * Starts a new part of the data (a message header or body, or a standalone value): references
	 * never point into an earlier part, so the reference tables are emptied.
	 */
	protected void readHeader() {
		amf0References.clear();
		objectReferences.clear();
		stringReferences.clear();
		traitsReferences.clear();
	}

	protected final String readUTF() throws IOException {
		return input.readUTF();
	}

	/**
	 * Reads one AMF0 value.
	 */
	protected Object readValue() throws IOException {
		// One unsigned type byte picks the value's form; any byte not listed fails.
		final int type = input.readUnsignedByte();
		switch (type) {
			case 0:
				return input.readDouble();
			case 1:
				return input.readBoolean();
			case 2:
				return new AMFWrappedValue(readUTF());
			case 3: {
				final AMFObject object = new AMFObject();
				// Registered before its properties are read, so a property that refers back to
				// this object finds it.
				amf0References.add(object);
				readProperties(object);
				return object;
			}
			case 5:
				return null;
			case 6:
				return new AMFUndefined();
			case 7: {
				final int index = input.readUnsignedShort();
				if (index >= amf0References.size()) {
					throw new AMFException("AMF reference out of range: " + index);
				}
				// The earlier value comes back inside an AMFWrapper, so callers can tell a repeat
				// from the first occurrence.
				return new AMFWrapper(amf0References.get(index));
			}
			case 8: {
				final AMFMixedArray array = new AMFMixedArray();
				amf0References.add(array);
				return readMixedArray(array);
			}
			case 10: {
				final AMFArray array = new AMFArray();
				amf0References.add(array);
				// The mask makes the 32-bit count unsigned, so 0xFFFFFFFF counts 4294967295
				// elements, not -1.
				final long count = input.readInt() & 0xFFFFFFFFL;
				for (long i = 0; i < count; i++) {
					array.add(readValue());
				}
				return array;
			}
			case 11: {
				final double time = input.readDouble();
				final int zone = input.readShort(); // minutes behind UTC
				// The stored zone is in minutes behind UTC, so multiplying by -60000 gives
				// milliseconds ahead: 300 becomes -18000000. The cast drops any fractional
				// milliseconds.
				return new AMFDate(new Date((long) time), zone * -60000);
			}
			case 12:
				return new AMFWrappedValue(AmfDataInputStream.readAmfString(input));
			case 13:
				return new TypedObject();
			case 15:
				return new XmlValue(AmfDataInputStream.readAmfString(input));
			case 16: {
				// The class name is read first; the flags make the traits dynamic and not
				// externalizable.
				final AMFTypedObject object = new AMFTypedObject(new TraitsInfo(readUTF(), true, false));
				amf0References.add(object);
				readProperties(object);
				return object;
			}
			case 17:
				// The AMF3 reader shares this object's AMF3 tables with any other AMF3 values in
				// the same part.
				return readAmf3Value();
			default:
				throw new AMFException("Unsupported AMF0 type: " + type);
		}
	}

	/**
	 * Reads the count and the properties of an ECMA array into the given array, and returns it.
	 */
	protected AMFMixedArray readMixedArray(AMFMixedArray array) throws IOException {
		// The properties stop at the end marker, so the count is read only to skip it.
		input.readInt(); // the count, which writers may leave 0
		readProperties(array);
		return array;
	}

	/**
	 * Reads name and value pairs up to the empty name and object-end marker.
	 */
	private void readProperties(AMFMixedArray target) throws IOException {
		while (true) {
			final String key = readUTF();
			if (key.isEmpty()) {
				final int end = input.readUnsignedByte();
				if (end == 9) {
					return;
				}
				throw new AMFException("Expected AMF object end, got type " + end);
			}
			target.put(key, readValue());
		}
	}

	@Override
	public Object readObject() throws IOException {
		// Externalizable objects call back here through AMFDataInput, so their data is always read
		// as AMF3.
		return readAmf3Value();
	}

	/**
	 * Each of up to three bytes gives 7 bits while its high bit is set; a fourth byte gives all 8,
	 * for 29 bits. Bytes 0x81 0x00 give (1 << 7) | 0 = 128.
	 */
	private int readU29() throws IOException {
		int value = 0;
		for (int i = 0; i < 3; i++) {
			final int b = input.readUnsignedByte();
			value = (value << 7) | (b & 0x7F);
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		return (value << 8) | input.readUnsignedByte();
	}

	private byte[] readBytes(int length) throws IOException {
		final byte[] bytes = new byte[length];
		input.readFully(bytes);
		return bytes;
	}

	/**
	 * An AMF3 string as its reference-table entry: an AMFWrappedValue, or a StringReference to an
	 * earlier one.
	 */
	private AMFWrappedValue readAmf3String() throws IOException {
		final int ref = readU29();
		// A clear low bit marks a reference: ref 4 points to string index 2.
		if ((ref & 1) == 0) {
			final int index = ref >> 1;
			if (index >= stringReferences.size()) {
				throw new AMFException("AMF3 string reference out of range: " + index);
			}
			return new StringReference(index, stringReferences.get(index));
		}
		// A set low bit means an inline string of ref >> 1 bytes: ref 7 reads 3 bytes.
		final AMFWrappedValue s = new AMFWrappedValue(new String(readBytes(ref >> 1), StandardCharsets.UTF_8));
		if (!s.getValue().isEmpty()) {
			stringReferences.add(s);
		}
		return s;
	}

	/**
	 * The object-table entry the U29 refers to, or null when the U29 is not a reference.
	 */
	private Object objectReference(int ref) throws IOException {
		// A set low bit means the value follows inline, so null tells the caller to read it; the
		// table never holds null.
		if ((ref & 1) != 0) {
			return null;
		}
		final int index = ref >> 1;
		if (index >= objectReferences.size()) {
			throw new AMFException("AMF3 object reference out of range: " + index);
		}
		final Object o = objectReferences.get(index);
		// Referable entries are wrapped as in AMF0; others, such as byte arrays, come back as the
		// same object.
		return o instanceof AMFReferable ? new AMFWrapper((AMFReferable) o) : o;
	}

	/**
	 * Reads one AMF3 value.
	 */
	protected Object readAmf3Value() throws IOException {
		final int type = input.readUnsignedByte();
		switch (type) {
			case 0:
				return new AMFUndefined();
			case 1:
				return null;
			case 2:
				return Boolean.FALSE;
			case 3:
				return Boolean.TRUE;
			case 4: {
				final int v = readU29();
				// Shifting left 3 then arithmetically right 3 copies bit 28 into the top bits:
				// 0x1FFFFFFF becomes -1.
				return (v << 3) >> 3; // sign-extend the 29 bits
			}
			case 5:
				return input.readDouble();
			case 6:
				return readAmf3String();
			case 7:
			case 11: {
				final int ref = readU29();
				final Object earlier = objectReference(ref);
				if (earlier != null) {
					return earlier;
				}
				final String xml = new String(readBytes(ref >> 1), StandardCharsets.UTF_8);
				final AMFReferable value = type == 7 ? new XmlDocument(xml) : new XmlValue(xml);
				// Added only after its text is read, since XML holds no nested values.
				objectReferences.add(value);
				return value;
			}
			case 8: {
				final int ref = readU29();
				if ((ref & 1) == 0) {
					final int index = ref >> 1;
					// A reference to a non-date entry is rejected with the same message as an
					// out-of-range index.
					if (index >= objectReferences.size() || !(objectReferences.get(index) instanceof AMFDate)) {
						throw new AMFException("AMF3 date reference out of range: " + index);
					}
					return new DateReference(index, (AMFDate) objectReferences.get(index));
				}
				// AMF3 dates carry no zone, so the offset is 0.
				final AMFDate date = new AMFDate(new Date((long) input.readDouble()), 0);
				objectReferences.add(date);
				return date;
			}
			case 9:
				return readAmf3Array();
			case 10:
				return readAmf3Object();
			case 12: {
				final int ref = readU29();
				final Object earlier = objectReference(ref);
				if (earlier != null) {
					return earlier;
				}
				final byte[] bytes = readBytes(ref >> 1);
				objectReferences.add(bytes);
				return bytes;
			}
			case 13:
			case 14:
			case 15:
			case 16:
				return readAmf3Vector(type);
			case 17:
				return readAmf3Dictionary();
			default:
				throw new AMFException("Unsupported AMF3 type: " + type);
		}
	}

	private Object readAmf3Array() throws IOException {
		final int ref = readU29();
		final Object earlier = objectReference(ref);
		if (earlier != null) {
			return earlier;
		}
		final int dense = ref >> 1;
		// An empty first key means no named entries, so the result is a plain AMFArray of the
		// dense count.
		String key = readAmf3String().getValue();
		if (key.isEmpty()) {
			final AMFArray array = new AMFArray();
			objectReferences.add(array);
			for (int i = 0; i < dense; i++) {
				array.add(readAmf3Value());
			}
			return array;
		}
		// named entries first, then the dense part under its indexes
		final AMFMixedArray array = new AMFMixedArray();
		objectReferences.add(array);
		while (!key.isEmpty()) {
			array.put(key, readAmf3Value());
			key = readAmf3String().getValue();
		}
		for (int i = 0; i < dense; i++) {
			// Dense elements follow the named ones and are stored under their indexes as text
			// keys: "0", "1", and so on.
			array.put(String.valueOf(i), readAmf3Value());
		}
		return array;
	}

	private Object readAmf3Object() throws IOException {
		final int ref = readU29();
		final Object earlier = objectReference(ref);
		if (earlier != null) {
			return earlier;
		}
		final TraitsInfo traits;
		// With the low bit set, bit 2 clear means the traits are a reference: ref 5 uses traits
		// index 1.
		if ((ref & 2) == 0) {
			final int index = ref >> 2;
			if (index >= traitsReferences.size()) {
				throw new AMFException("AMF3 traits reference out of range: " + index);
			}
			traits = traitsReferences.get(index);
		} else {
			final boolean externalizable = (ref & 4) != 0;
			final boolean dynamic = (ref & 8) != 0;
			// Inline traits put the flags in bits 4 and 8 and the sealed-member count above them:
			// ref 27 is dynamic, not externalizable, with one sealed member.
			final int count = ref >> 4;
			traits = new TraitsInfo(readAmf3String().getValue(), dynamic, externalizable);
			for (int i = 0; i < count; i++) {
				traits.addSealedMember(readAmf3String().getValue());
			}
			// Stored only once all member names are read, so a later object can reuse the same
			// traits.
			traitsReferences.add(traits);
		}
		if (traits.isExternalizable()) {
			final AMFExternalizedObject object = context.createExternalizable(traits.getName());
			if (object == null) {
				throw new AMFException("Unsupported externalizable class: " + traits.getName());
			}
			object.setClassDefinition(traits);
			// Registered before readExternal so the object's own data can refer back to it.
			objectReferences.add(object);
			object.readExternal(this);
			return object;
		}
		final AMFObject object = traits.getName().isEmpty() ? new AMFObject() : new AMFTypedObject(traits);
		objectReferences.add(object);
		// Sealed values come in the order of the traits' names; a dynamic object then has name and
		// value pairs up to an empty name.
		for (int i = 0; i < traits.getSealedMemberCount(); i++) {
			object.put(traits.getSealedMember(i), readAmf3Value());
		}
		if (traits.isDynamic()) {
			String key;
			while (!(key = readAmf3String().getValue()).isEmpty()) {
				object.put(key, readAmf3Value());
			}
		}
		return object;
	}

	private Object readAmf3Vector(int type) throws IOException {
		final int ref = readU29();
		final Object earlier = objectReference(ref);
		if (earlier != null) {
			return earlier;
		}
		final int count = ref >> 1;
		input.readUnsignedByte(); // fixed length
		if (type == 16) {
			// The class name is read and thrown away, which still enters it in the string table so
			// later string indexes stay aligned.
			readAmf3String(); // element class name
		}
		final AMFArray array = new AMFArray();
		objectReferences.add(array);
		for (int i = 0; i < count; i++) {
			switch (type) {
				case 13:
					// The typed vectors hold raw 4-byte ints or 8-byte doubles, not U29s; the mask
					// reads the unsigned form.
					array.add(input.readInt());
					break;
				case 14:
					array.add(input.readInt() & 0xFFFFFFFFL);
					break;
				case 15:
					array.add(input.readDouble());
					break;
				default:
					array.add(readAmf3Value());
			}
		}
		return array;
	}

	private Object readAmf3Dictionary() throws IOException {
		final int ref = readU29();
		final Object earlier = objectReference(ref);
		if (earlier != null) {
			return earlier;
		}
		final int count = ref >> 1;
		input.readUnsignedByte(); // weak keys
		final AMFMixedArray dictionary = new AMFMixedArray();
		objectReferences.add(dictionary);
		for (int i = 0; i < count; i++) {
			final Object key = readAmf3Value();
			// Keys become text through String.valueOf, so two keys with the same text keep only
			// the later value.
			dictionary.put(String.valueOf(key), readAmf3Value());
		}
		return dictionary;
	}
}
