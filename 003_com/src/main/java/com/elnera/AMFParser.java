package com.elnera;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses AMF data: an AMF message (version, headers, bodies), or a bare sequence of AMF3 values.
 */
public class AMFParser extends AMFDeserializer {

	public AMFParser() {
	}

	public AMFParser(AMFContext context) {
		this.context = context;
	}

	/**
	 * Parses an AMF message. Data that does not start like one, or that holds more than the
	 * message, throws NotAMFException.
	 */
	public AmfMessage parse(byte[] data) throws IOException {
		input = new AmfDataInputStream(new ByteArrayInputStream(data));
		try {
			final AmfMessage message = new AmfMessage();
			final int version = input.readUnsignedShort();
			if (version != 0 && version != 3) {
				throw new NotAMFException("Unknown AMF version: " + version);
			}
			message.setVersion(version);
			final int headerCount = input.readUnsignedShort();
			for (int i = 0; i < headerCount; i++) {
				readHeader();
				final String name = readUTF();
				final boolean mustUnderstand = input.readBoolean();
				input.readInt(); // length, which may be -1
				message.addHeader(new AMFHeader(name, mustUnderstand, readValue()));
			}
			final int bodyCount = input.readUnsignedShort();
			for (int i = 0; i < bodyCount; i++) {
				readHeader();
				final String target = readUTF();
				final String response = readUTF();
				input.readInt(); // length, which may be -1
				message.addBody(new AMFBody(target, response, readValue()));
			}
			if (input.read() != -1) {
				throw new NotAMFException("Unexpected data after the AMF message");
			}
			return message;
		} catch (EOFException e) {
			throw new NotAMFException("The data ends before the AMF message");
		}
	}

	/**
	 * Parses an AMF message read to the end of the stream.
	 */
	public AmfMessage parse(InputStream in) throws IOException {
		return parse(in.readAllBytes());
	}

	/**
	 * Parses a sequence of AMF3 values up to the end of the data.
	 */
	public AmfStream parseAlternate(byte[] data) throws IOException {
		input = new AmfDataInputStream(new ByteArrayInputStream(data));
		readHeader();
		final AmfStream stream = new AmfStream();
		try {
			while (input.available() > 0) {
				stream.add(readAmf3Value());
			}
		} catch (AMFException | EOFException e) {
			throw new NotAMFException("Not a sequence of AMF3 values: " + e.getMessage());
		}
		return stream;
	}
}
