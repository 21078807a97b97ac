/*
 * Pairs a stream with its two Http2Pipe objects and a done flag that markDone sets and nothing
 * clears.
 */
package com.xk72.proxy.http2;

import lombok.Getter;

final class Http2StreamHolder {
	
	private final Http2Stream stream;

	@Getter private final Http2Pipe inbound;
	@Getter private final Http2Pipe outbound;
	@Getter private boolean done;
	
	Http2StreamHolder(Http2Stream r, Http2Pipe local, Http2Pipe remote) {
		this.stream = r;
		this.inbound = local;
		this.outbound = remote;
	}
	
	public final void markDone() {
		done = true;
	}
}
