package com.xk72.proxy.http2;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Decoded HTTP/2 header block: the fields plus whether the END_STREAM flag was set.
 */
@RequiredArgsConstructor
public final class DecodedHeaders
{
	private final @Getter Http2Fields fields;
	/**
	 * True if the END_STREAM flag was set.
	 */
	private final @Getter boolean endStream;
}
