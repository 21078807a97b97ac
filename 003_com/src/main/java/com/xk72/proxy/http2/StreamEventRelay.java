/*
 * Routes one stream's events onto a single input stream and a single output stream: headers and
 * data frames are queued into the input stream, and a reset closes it with the given code. Window
 * updates touch both streams, and a peer close finishes the output before resetting the input.
 */
package com.xk72.proxy.http2;

final class StreamEventRelay implements Http2StreamSink {
    private final Http2InputStream inputStream;
    private final Http2OutputStream outputStream;

    public StreamEventRelay(Http2InputStream inputStream, Http2OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    @Override
    public final void onHeaders(Http2Fields fields, boolean endStream) {
        inputStream.enqueueHeaders(fields, endStream);
    }

    @Override
    public final void onFrame(Frame frame) {
        inputStream.receiveFrame(frame);
    }

    /**
     * The same increment goes to consumeWindow on the output and to ensureMarkCapacity on the
     * input, which sends or queues a window update unless the input is closed or its remote side
     * has ended.
     */
    @Override
    public final void onWindowUpdate(int increment) {
        outputStream.consumeWindow(increment);
        inputStream.ensureMarkCapacity(increment);
    }

    @Override
    public final void onReset(int errorCode, Http2Endpoint.EndpointType endpointType) {
        inputStream.resetStream(errorCode, endpointType);
    }

    /**
     * Output is finished first, then input is reset; resetStream does nothing once the input is
     * closed, so an earlier error code is not overwritten.
     */
    @Override
    public final void onPeerClose(int errorCode, Http2Endpoint.EndpointType endpointType) {
        outputStream.finish();
        inputStream.resetStream(errorCode, endpointType);
    }
}
