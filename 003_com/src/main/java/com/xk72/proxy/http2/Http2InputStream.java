package com.xk72.proxy.http2;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.PipeInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class Http2InputStream extends HttpHeaderInputStream {
    private static final HeaderBlock END_MARKER = new HeaderBlock(null, false);

    private final int streamId;
    private final Http2Endpoint endpoint;
    private final BlockingQueue<HeaderBlock> pending = new LinkedBlockingQueue<>();
    private final PipeInputStream buffer;
    private volatile boolean open = true;
    private volatile boolean closed = false;
    private volatile boolean remoteEnded = false;
    @Getter private volatile int errorCode = -1;
    private volatile Http2Endpoint.EndpointType resetBy = null;
    private volatile boolean windowUpdatesFlushed = false;
    private List<Integer> queuedWindowUpdates = new ArrayList<>(1);

    // Flow-control window value handed to and returned by the endpoint for this stream.
    private int windowSize = 0;

    public Http2InputStream(int streamId, Http2Endpoint endpoint) {
        super(new PipeInputStream());
        this.streamId = streamId;
        this.endpoint = endpoint;
        this.buffer = (PipeInputStream) in;
    }

    // Indicate that headers have been received for this stream, adding them to the queue.
    public final void enqueueHeaders(Http2Fields headers, boolean endStream) {
        try {
            if (available() > 0) {
                throw new IllegalStateException();
            }
        } catch (IOException e) {
            // Ignored.
        }

        pending.add(new HeaderBlock(headers, endStream));
    }

    // Send the window updates that were queued before the first headers were read.
    private synchronized void flushQueuedWindowUpdates() {
        if (windowUpdatesFlushed) {
            return;
        }

        windowUpdatesFlushed = true;
        for (Integer value : queuedWindowUpdates) {
            writeWindowUpdate(value, true);
        }

        queuedWindowUpdates = null;
    }

    // Send a window update for the given amount, or queue it until the first headers have been read.
    public final void ensureMarkCapacity(int value) {
        if (closed || remoteEnded) {
            return;
        }

        synchronized (this) {
            if (windowUpdatesFlushed) {
                writeWindowUpdate(value, false);
            } else {
                queuedWindowUpdates.add(value);
            }
        }
    }

    // Send a Frame indicating the acknowledgement of some number of bytes.
    private void writeWindowUpdate(int readSize, boolean discardNow) {
        try {
            windowSize = endpoint.releaseWindow(streamId, readSize, windowSize, !discardNow);
        } catch (IOException e) {
            log.debug("Error sending window update frame for stream {}", streamId, e);
        }
    }

    // Mark this stream as no longer open and acknowledge its share of the connection window.
    public final void fillLine() {
        open = false;
        synchronized (this) {
            windowSize = endpoint.acknowledgeData(streamId, 0, windowSize, true);
        }
    }

    // Analyze the contents on the data frame to remove framing and padding, acknowledging the received data.
    public final void receiveFrame(Frame dataFrame) {
        // END_STREAM flag
        boolean end = dataFrame.hasFlag((byte) 1);
        // PADDED flag
        boolean padded = dataFrame.hasFlag((byte) 8);

        synchronized (this) {
            windowSize = endpoint.acknowledgeData(dataFrame.getStreamId(), dataFrame.payloadLength(), windowSize, !open && !end);
        }

        // The stream might have been closed.
        if (closed) {
            return;
        }

        byte[] data = dataFrame.getData();
        if (padded) {
            // Pad Length field must be present and the padding must fit within the payload.
            if (data.length <= 9 || (data[9] & 0xff) >= (data.length - 9)) {
                resetStream(1, null);
                return;
            }
            int padLength = data[9] & 0xff;
            writePayload(data, 10, (data.length - (padLength + 1 + 9)));
        } else {
            writePayload(data, 9, (data.length - 9));
        }

        if (end) {
            markRemoteEnded();
        }
    }

    // Copy the payload into this stream's buffer, and indicate that the remote end did not send any more data afterward.
    public final void receiveBytes(byte[] data) {
        writePayload(data, 0, data.length);
        markRemoteEnded();
    }

    // Write data onto the end of the buffer for this stream.
    private void writePayload(byte[] bytes, int offset, int length) {
        if (length > 0) {
            buffer.write(bytes, offset, length);
        }
    }

    @Override
    public final void skipLeadingBlankLines() {
        // Nothing to do.
    }

    @Override
    @SneakyThrows
    public final HttpFields readHeaders(boolean forBody) {
        if (pending.isEmpty() && closed) {
            throwIfReset();
            throw new EOFException();
        }

        try {
            HeaderBlock block;
            if ((block = pending.take()) == END_MARKER) {
                throwIfReset();
                throw new EOFException();
            }

            // Flush all the window updates queued while waiting for the headers.
            flushQueuedWindowUpdates();

            if (block.isFlag()) {
                markRemoteEnded();
            }

            return block.getFields();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    @Override
    @SneakyThrows
    public final void close() {
        super.close();
        closeStream();
    }

    // Mark that no more data will arrive for this stream, and modify the appropriate flags.
    private void markRemoteEnded() {
        remoteEnded = true;
        closeStream();
    }

    // Close the buffer's writing side and queue the end marker, once.
    private synchronized void closeStream() {
        if (!closed) {
            closed = true;
            buffer.closeWriter();
            pending.add(END_MARKER);
        }
    }

    // Indicate that the stream was reset with a reason code, causing it to close the stream immediately.
    public final void resetStream(int errorCode, Http2Endpoint.EndpointType type) {
        if (!closed) {
            this.errorCode = errorCode;
            this.resetBy = type;
            closeStream();
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return ensureUnreadCapacity(super.read(buffer, offset, length));
    }

    @Override
    public final int read() throws IOException {
        return ensureUnreadCapacity(super.read());
    }

    // At the end of the stream, throw a specific exception if the stream was reset.
    private int ensureUnreadCapacity(int result) throws IOException {
        if (result < 0) {
            throwIfReset();
        }

        return result;
    }

    private void throwIfReset() throws IOException {
        if (errorCode == 0) {
            throw new EOFException();
        } else if (errorCode == 8) {
            throw new IOException("Stream cancelled by " + resetBy);
        } else if (errorCode>0) {
            throw new IOException("Stream reset by "+(resetBy==null ? "Charles" : resetBy.toString())+" with error code "+ ErrorCodes.toName(errorCode));
        }
    }

    public final boolean isRemoteFinished() {
        return remoteEnded && hasNoPendingData();
    }

    public final boolean isLocalFinished() {
        return closed && hasNoPendingData();
    }

    private boolean hasNoPendingData() {
        return ((buffer.available()==0) && (pending.isEmpty() || (pending.size()==1 && pending.peek()==END_MARKER)));
    }

    public final boolean needsWindowUpdate() {
        return (open && endpoint.getInitialWindowSize()<=windowSize);
    }
}
