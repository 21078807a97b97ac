/*
 * Collects an HPACK header block that can span a HEADERS or PUSH_PROMISE frame plus following
 * CONTINUATION frames, and decodes it once END_HEADERS arrives. decodeFrame strips padding,
 * priority and promised-stream fields from each payload and appends the rest to a shared buffer.
 * finishBlock runs the HPACK decoder over that buffer into a collector, then resets the buffer and
 * the size count. The frame type, end-stream flag and promised stream id are set by the opening
 * frame and kept across its continuations.
 */
package com.xk72.proxy.http2;

import com.twitter.hpack.Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lombok.Getter;
import lombok.SneakyThrows;

public final class HeaderDecoder {
	private final ByteArrayOutputStream headerBlock = new ByteArrayOutputStream();
	private final Decoder hpackDecoder = new Decoder(Integer.MAX_VALUE, 4096);
	private final HeaderCollector fieldsFactory = new HeaderCollector();
	private Frame.Type frameType = null;
	@Getter
	private boolean endStream = false;
	@Getter
	private int promisedStreamId = -1;
	private long rawSize = 0;

	public final void setMaxTableSize(int max) {
		hpackDecoder.setMaxHeaderTableSize(max);
	}

	public final Http2Fields decodeFrame(Frame frame) {
		boolean endHeaders = frame.hasFlag((byte) 4); // END_HEADERS
		byte[] data = frame.getData();
		// Payload bytes start after the 9-byte frame header that getData() still includes.
		int offset = 9; // frame header length
		int remaining = data.length - offset;

		// rawSize counts whole payloads, padding and priority bytes included, summed over
		// continuations until the block finishes.
		rawSize += remaining;

		switch (frame.getType()) {
		case HEADERS:
			frameType = frame.getType();
			endStream = frame.hasFlag((byte) 1); // END_STREAM

			if (frame.hasFlag((byte) 8)) { // PADDED
				int padding = ((int) data[offset]) & 0xFF;
				offset += 1;
				// The pad-length byte and the padding are both cut from the tail: a 100-byte
				// payload with padding 10 leaves 89 bytes.
				remaining -= (1 + padding);
			}

			promisedStreamId = -1;

			if (frame.hasFlag((byte) 32)) { // PRIORITY
				offset += 5;
				remaining -= 5;
			}
			break;
		case PUSH_PROMISE:
			frameType = frame.getType();
			endStream = false;
			if (frame.hasFlag((byte) 8)) { // PADDED
				int padding = ((int) data[offset]) & 0xFF;
				offset += 1;
				remaining -= (1 + padding);
			}
			// The promised id sits right after the optional pad-length byte and is skipped before
			// the header fragment.
			promisedStreamId = Frame.readStreamId(data, offset);
			offset += 4;
			remaining -= 4;
			break;
		case CONTINUATION:
			break;
		default:
			throw new IllegalArgumentException("Invalid frame type: " + frame.getType());
		}

		headerBlock.write(data, offset, remaining);

		if (endHeaders)
			return finishBlock();
		else
			return null;
	}

	@SneakyThrows
	private Http2Fields finishBlock() {
		Http2Fields fields;

		try {
			ByteArrayInputStream in;

			in = new ByteArrayInputStream(headerBlock.toByteArray());

			hpackDecoder.decode(in, fieldsFactory);
			hpackDecoder.endHeaderBlock();

			fields = fieldsFactory.toFields();
			fields.setPushPromise(isPushPromise());
			fields.setRawSize(rawSize);
		} finally {
			// Reset in finally so that a decoding failure leaves no stale bytes or size for the
			// next block.
			headerBlock.reset();
			rawSize = 0;
		}

		return fields;
	}

	public final boolean isPushPromise() {
		return (frameType == Frame.Type.PUSH_PROMISE);
	}
}
