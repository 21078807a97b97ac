/*
 * Output stream that writes its headers as a PUSH_PROMISE frame and refuses any body. The frame
 * carries promisedStreamId as its stream id, and its payload starts with this stream's own id from
 * getStreamId, followed by the header block. Whether an end frame is sent depends on the state of
 * the flowControl input stream.
 */
package com.xk72.proxy.http2;

final class PushPromiseStream extends Http2OutputStream {
    private final int promisedStreamId;
    private final Http2InputStream flowControl;
    private final Http2Endpoint endpoint2;
    PushPromiseStream(final StreamIdTracker tracker, final int streamId, final int promisedStreamId, final Http2InputStream input, final Http2Endpoint endpoint, final Http2InputStream flowControl, final Http2Endpoint streamEndpoint) {
        super(tracker, streamId, input, endpoint);
        this.promisedStreamId = promisedStreamId;
        this.flowControl = flowControl;
        this.endpoint2 = streamEndpoint;
    }

    @Override
    protected final boolean shouldSendEndFrame() {
        // An end frame is sent unless flowControl finished locally without error; a positive error
        // code always forces one.
        return !this.flowControl.isLocalFinished() || this.flowControl.getErrorCode() > 0;
    }

    @Override
    protected final Frame.Type headerFrameType() {
        return Frame.Type.PUSH_PROMISE;
    }

    @Override
    protected final int frameStreamId() {
        return this.promisedStreamId;
    }

    @Override
    protected final Http2Endpoint getStreamEndpoint() {
        return this.endpoint2;
    }

    @Override
    protected final byte[] encodeHeaders(final byte[] headerBlock) {
        final byte[] payload;
        // Example: a 20-byte header block gives a 24-byte payload, with the id in bytes 0-3 and
        // the block from byte 4.
        Frame.writeStreamId(payload = new byte[headerBlock.length + 4], 0, this.getStreamId());
        System.arraycopy(headerBlock, 0, payload, 4, headerBlock.length);
        return payload;
    }

    @Override
    public final void write(final byte[] bytes, final int offset, final int length) {
        throw new IllegalStateException("Push promise requests can't have bodies");
    }
}
