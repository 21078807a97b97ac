/*
 * Holds a stream handler, two sinks and a done flag that markDone sets and nothing here clears;
 * Lombok adds getters for all four.
 */
package com.xk72.proxy.http2;

import lombok.Getter;

@Getter
final class PendingStreamState {
	private final Http2StreamHandler owner;
	private final Http2StreamSink first;
	private final Http2StreamSink second;
	private boolean done;

	PendingStreamState(Http2StreamHandler owner, Http2StreamSink first, Http2StreamSink second) {
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	public final void markDone() {
		this.done = true;
	}
}
