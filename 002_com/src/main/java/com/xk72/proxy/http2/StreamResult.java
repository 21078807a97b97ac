/*
 * Bundles a pooled stream's completion task with the local input and output ends that are handed
 * back to the caller.
 */
package com.xk72.proxy.http2;

import java.io.IOException;

import lombok.Getter;

@Getter
public final class StreamResult {
    private final Http2RemoteConnection handler;
    private final Http2InputStream input;
    private final Http2OutputStream output;

    public StreamResult(Http2RemoteConnection handler, Http2InputStream input, Http2OutputStream output) {
        this.handler = handler;
        this.input = input;
        this.output = output;
    }

    /**
     * Activates the handler, then ends and closes the output. A failed body finish is logged and
     * the output is forced complete, so close still runs.
     */
    public final void completeBody() {
        this.handler.activate();
        try {
            this.output.finishBody();
        } catch (final IOException e) {
	    PooledHttp2Connection.log.debug("bodyComplete failed on synthetic client output for pooled stream {}, forcing COMPLETE", this.output.getStreamId(), e);
            this.output.markComplete();
        }
        this.output.close();
    }
}
