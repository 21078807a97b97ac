/*
 * Turns an AmfMessage into bytes on a stream. It writes the version, then the header count and
 * each header's name, must-understand flag and length-prefixed value, then the body count and each
 * body's target, response and length-prefixed value, and finally closes the stream. writeValue
 * writes a marker byte for each value's runtime type, then its payload, and recurses into arrays
 * and object properties. The per-message state lives in fields: `out` is swapped for a buffer
 * during length-prefixed writes, and `references` is the list used to write repeated objects as
 * indexes.
 */
package com.elnera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AMFWriter {
    /**
     * When false, each header or body value is preceded by -1 instead of its byte length and is
     * written straight to the stream.
     */
    private boolean useLengthPrefix = true;
    /**
     * All write helpers go through this field rather than a parameter, so pointing it at a buffer
     * redirects a whole nested value.
     */
    protected AmfOutputStream out;
    /**
     * A repeated object is written as its position in this list, found with indexOf. Because
     * indexOf uses equals, an object that is equal to one already written also becomes a
     * reference.
     */
    private List<AMFReferable> references;

    public void writeMessage(final AmfMessage message, final OutputStream outputStream) throws IOException {
        out = new AmfOutputStream(outputStream);
        out.writeShort(message.getVersion());
        int headerCount = message.getHeaders().size();
        out.writeShort(headerCount);
        resetReferences();
        for (int i = 0; i < headerCount; i++) {
            AMFHeader header = message.getHeaders().get(i);
            writeString(header.getName());
            writeBoolean(header.isMustUnderstand());
            writeLengthPrefixed(header.getContent());
        }
        int bodyCount = message.getBodies().size();
        out.writeShort(bodyCount);
        for (int i = 0; i < bodyCount; i++) {
            resetReferences();
            AMFBody body = message.getBodies().get(i);
            writeString(body.getTarget());
            writeString(body.getResponse());
            writeLengthPrefixed(body.getData());
        }
        out.close();
    }

    protected void resetReferences() {
        this.references = new ArrayList<AMFReferable>();
    }

    /**
     * For the string "ab", the buffer holds 1 marker byte, 2 length bytes and 2 content bytes, so
     * the int 5 is written and then those 5 bytes.
     */
    private void writeLengthPrefixed(final Object data) throws IOException {
        // Buffers the value first so its byte length can be written before it
        if (useLengthPrefix) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final AmfOutputStream dos = new AmfOutputStream(baos);
            final AmfOutputStream old = out;
            out = dos;
            writeValue(data);
            // Closing flushes any bytes still held by the wrapper, so baos.size() counts the whole
            // value.
            dos.close();
            int dataLength = baos.size();
            old.writeInt(dataLength);
            old.write(baos.toByteArray());
            out = old;
        } else {
            out.writeInt(-1);
            writeValue(data);
        }
    }

    /**
     * Branch order decides the marker when a value matches several types: a wrapped value is
     * checked before a plain String, and a typed object before a plain object. An unmatched type
     * throws AMFException.
     */
    protected void writeValue(final Object o) throws IOException {
        if (o == null) {
            out.writeByte(5);
            return;
        }
        if (o instanceof Number) {
            out.writeByte(0);
            // Every Number goes through doubleValue, so a long beyond 2^53 loses precision.
            writeNumber((Number) o);
        } else if (o instanceof Boolean) {
            out.writeByte(1);
            writeBoolean((Boolean) o);
        } else if (o instanceof AMFWrappedValue) {
            out.writeByte(2);
            AMFWrappedValue wrapped = (AMFWrappedValue) o;
            writeString(wrapped.getValue());
        } else if (o instanceof String) {
            out.writeByte(2);
            writeString((String) o);
        } else if (o instanceof AMFTypedObject) {
            AMFTypedObject typedObject = (AMFTypedObject) o;
            if (!writeReference(typedObject)) {
                out.writeByte(16);
                writeString((typedObject).getClassDefinition().getName());
                writeProperties((typedObject));
            }
        } else if (o instanceof AMFObject) {
            writeObject((AMFObject) o);
        } else if (o instanceof AMFWrapper) {
            writeObject((AMFObject) ((AMFWrapper)o).getObject());
        } else if (o instanceof AMFMixedArray) {
            AMFMixedArray mixedArray = (AMFMixedArray) o;
            if (!writeReference(mixedArray)) {
                out.writeByte(8);
                // The count is always written as 0; the entries that follow end with the same
                // terminator that writeProperties writes.
                out.writeInt(0);
                writeProperties(mixedArray);
            }
        } else if (o instanceof AMFArray) {
            AMFArray array = (AMFArray) o;
            if (!writeReference(array)) {
                out.writeByte(10);
                int arrayLen = array.size();
                out.writeInt(arrayLen);
                for (int i = 0; i < arrayLen; i++) {
                    writeValue(array.get(i));
                }
            }
        } else if (o instanceof AMFUndefined) {
            out.writeByte(6);
        } else if (o instanceof AMFDate) {
            out.writeByte(11);
            AMFDate amfDate = (AMFDate) o;
            final long date = amfDate.getDate().getTime();
            // An offset of 3600000 divided by -60000 gives -60.
            final int timeOffset = amfDate.getOffset() / -60000; // minutes relative to UTC
            out.writeDouble(date);
            out.writeShort(timeOffset);
        } else if (o instanceof TypedObject) {
            // Only the marker byte is written, with no payload.
            out.writeByte(13);
        } else if (o instanceof XmlValue) {
            out.writeByte(15);
            XmlValue xmlValue = (XmlValue) o;
	    AmfOutputStream.writeXml(xmlValue.getValue(), out);
        } else {
            throw new AMFException("AMF contained unrecognised type: " + o.getClass().getName());
        }
    }

    private boolean writeReference(final AMFReferable object) throws IOException {
        int indexOf = references.indexOf(object);
        if (indexOf != -1) {
            writeReferenceIndex(indexOf);
            return true;
        }
        // The object is recorded before its contents are written, so if it contains itself the
        // inner occurrence becomes a reference instead of recursing forever.
        references.add(object);
        return false;
    }

    private void writeObject(final AMFObject amfObject) throws IOException {
        if (!writeReference(amfObject)) {
            out.writeByte(3);
            writeProperties(amfObject);
        }
    }

    /**
     * Keys are written in getKeysInOrder order, each followed by its value. The list ends with an
     * empty key and then byte 9.
     */
    private void writeProperties(final AMFMixedArray properties) throws IOException {
        final Collection<String> keys = properties.getKeysInOrder();
        for (String key : keys) {
            writeString(key);
            writeValue(properties.get(key));
        }
        writeString("");
        out.writeByte(9);
    }

    protected final void writeNumber(final Number number) throws IOException {
        out.writeDouble(number.doubleValue());
    }

    private void writeBoolean(final boolean b) throws IOException {
        out.writeByte(b ? 1 : 0);
    }

    /**
     * The length is the UTF-8 byte count, not the character count: "héllo" writes 6. A null value
     * throws NullPointerException.
     */
    private void writeString(final String value) throws IOException {
        byte[] bytes = value.getBytes("UTF-8");
        int length = bytes.length;
        out.writeShort(length);
        out.write(bytes);
    }

    private void writeReferenceIndex(final int referenceIndex) throws IOException {
        out.write(7);
        out.writeShort(referenceIndex);
    }
}
