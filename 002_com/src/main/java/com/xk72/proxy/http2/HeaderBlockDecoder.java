package com.xk72.proxy.http2;

import com.twitter.hpack.Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lombok.Getter;
import lombok.SneakyThrows;

/**
 * Accumulates HEADERS / CONTINUATION / PUSH_PROMISE frame fragments and decodes the complete HPACK
 * header block once the END_HEADERS flag is seen.
 */
public final class HeaderBlockDecoder
{
	private final ByteArrayOutputStream headerBlock = new ByteArrayOutputStream();
	private final Decoder decoder = new Decoder(Integer.MAX_VALUE, 4096);
	private final HeaderCollector headerList = new HeaderCollector();

	/**
	 * Type of the frame that started the current header block.
	 */
	private Frame.Type frameType = null;

	private @Getter boolean endStream = false;

	private @Getter int promisedId = -1;  // for PushPromise only.

	/**
	 * Payload bytes of every frame that contributed to the header block currently in progress.
	 * Reset when the block completes; stored on {@link Http2Fields} by {@link #finishHeaderBlock()}.
	 */
	private long rawSize = 0;

	public final void setMaxHeaderTableSize(int byteCount)
	{
		this.decoder.setMaxHeaderTableSize(byteCount);
	}

	public final Http2Fields decodeFrame(Frame F) {
		boolean endHeaders = F.hasFlag(Frame.FLAG_END_HEADERS);

		byte[] bytes = F.getBytes();
		int offset = 9; // skip the frame header
		int len = bytes.length - 9;

		// accumulate the payload bytes of every frame that contributes to the header block
		rawSize += len;

		switch(F.getType())
		{
			case HEADERS:
				this.frameType = F.getType();
				this.endStream = F.hasFlag(Frame.FLAG_END_STREAM);
				if (F.hasFlag(Frame.FLAG_PADDED)) {
					// remove the padding
					int padLength = bytes[offset] & 0xff;
					len -= (padLength + 1);
					offset++;
				}

				this.promisedId = -1;

				if (F.hasFlag(Frame.FLAG_PRIORITY)) {
					offset += 5;
					len -= 5;
				}

				break;

			case PUSH_PROMISE:
				this.frameType = F.getType();
				this.endStream = false;
				if (F.hasFlag(Frame.FLAG_PADDED)) {
					// remove the padding
					int padLength = bytes[offset] & 0xff;
					len -= (padLength + 1);
					offset++;
				}

				this.promisedId = Frame.getStreamId(bytes, offset);
				offset += 4;
				len -= 4;

				break;

			case CONTINUATION:
				break;

			default:
				throw new IllegalArgumentException("Invalid frame type: " + F.getType());
		}

		headerBlock.write(bytes, offset, len);

		Http2Fields hf = null;

		if (endHeaders) {
			hf = finishHeaderBlock();
		}

		return hf;
	}

	@SneakyThrows
	private Http2Fields finishHeaderBlock() {
		Http2Fields hf;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(headerBlock.toByteArray());

			decoder.decode(bais, headerList);

			decoder.endHeaderBlock();

			hf = headerList.toFields();

			hf.setPushPromise(isPushPromise());
			hf.setRawSize(rawSize);
		}
		finally {
			headerBlock.reset();
			rawSize = 0;
		}
		return hf;
	}

	public final boolean isPushPromise()
	{
		return this.frameType == Frame.Type.PUSH_PROMISE;
	}
}
