package com.xk72.proxy.http2;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.RingBufferInputStream;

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
public final class Http2InputStream extends FrameInput {

  /** An empty entity that indicates to the reading thread that the input is closed. */
  private static final DecodedHeaders eofMarker = new DecodedHeaders(null, false);

  @Getter private final int streamId;
  @Getter private final Http2Endpoint endpoint;
  @Getter private final StreamTermination termination;

  /**
   * Unbounded; holds decoded header blocks and, once closed, the EOF marker.
   */
  private final BlockingQueue<DecodedHeaders> frameQueue = new LinkedBlockingQueue<>();
  private final RingBufferInputStream buffer;
  private volatile boolean open = true;
  private volatile boolean closed = false;
  private volatile int errorCode = -1;
  private volatile Http2Endpoint.EndpointType errorSource = null;
  @Getter private volatile boolean pendingReset = false;
  private volatile int pendingResetCode = -1;
  private volatile Http2Endpoint.EndpointType pendingResetSource = null;
  private volatile boolean windowUpdatesFlushed = false;
  /**
   * Touched only under this lock while updates are unflushed, and set to null after the flush.
   */
  private List<Integer> pendingWindowUpdates = new ArrayList<>(1);
  @Getter private volatile Http2Fields trailers;

  /** A cumulative per-stream received-windowUpdates counter. */
  private volatile int receiveWindow = 0;

  /**
   * @param streamId
   *     the ID of the stream
   * @param endpoint
   *     the endpoint controlling the stream
   * @param termination
   *     the termination state for this stream
   */
  public Http2InputStream(final int streamId, final Http2Endpoint endpoint, final StreamTermination termination) {
    super(new RingBufferInputStream());
    this.streamId = streamId;
    this.endpoint = endpoint;
    this.termination = termination;
    // Kept as the concrete type so closeWriter and available can be called on it.
    this.buffer = (RingBufferInputStream) super.in;
  }

  /**
   * Receives a decoded header block for this stream. A block without any pseudo-header is treated as trailers.
   *
   * @param fields
   *     the headers
   * @param endStream
   *     true if this is the terminal block
   */
  public final void receiveHeaders(final Http2Fields fields, final boolean endStream) {
    boolean trailer = true;
    // A block with any pseudo-header is a message head. Only blocks without one, including an
    // empty block, are trailers.
    for (int i = 0, numFields = fields.getFieldCount(); i < numFields; i++) {
      if (Http2Fields.isPseudoHeader(fields.getFieldName(i))) {
        trailer = false;
        break;
      }
    }
    if (trailer) {
      this.trailers = fields;
      // Trailers without END_STREAM are stored but do not end the stream.
      if (endStream) {
        markEndOfStream();
      }
    }
    else {
      this.frameQueue.add(new DecodedHeaders(fields, endStream));
    }
  }

  /**
   * Flushes any window updates queued before headers were taken.
   */
  private synchronized void flushPendingWindowUpdates() {
    if (!this.windowUpdatesFlushed) {
      // The flag is set before draining, so the queued list is drained exactly once. Later updates
      // are written directly.
      this.windowUpdatesFlushed = true;
      for (int update : pendingWindowUpdates) {
        writeWindowUpdate(update, true);
      }
      pendingWindowUpdates = null;
    }
  }

  /**
   * Sends a window update, or queues it until headers have been taken.
   *
   * @param extraWindow
   *         an additional window to append
   */
  public final void sendWindowUpdate(final int extraWindow) {
    // No updates are sent once the stream is closed or has ended normally.
    if (this.closed || this.termination.getMode() == StreamTermination.Mode.ENDED) {
      return;
    }
    // Uses the same lock as flushPendingWindowUpdates, so no update can be queued after the list
    // has been drained.
    synchronized (this) {
      if (this.windowUpdatesFlushed) {
        writeWindowUpdate(extraWindow, false);
      }
      else {
        this.pendingWindowUpdates.add(extraWindow);
      }
    }
  }

  /**
   * Sends a window update through the endpoint.
   *
   * @param extraWindow
   *     an additional window to append
   * @param new_stream
   *     true when flushing updates queued before headers were taken
   */
  private void writeWindowUpdate(final int extraWindow, final boolean new_stream) {
    try {
      // The endpoint returns the new counter value; the last argument is false only for updates
      // queued before headers.
      this.receiveWindow = this.endpoint.consumeWindow(this.streamId, extraWindow, this.receiveWindow, !new_stream);
    }
    catch (IOException e) {
      log.debug("Error sending window update frame for stream {}", streamId, e);
    }
  }

  /**
   * Stops receiving on this stream.
   */
  public final void stopReceiving() {
    this.open = false;

    synchronized (this) {
      // Acknowledges zero bytes with the final flag set, so the endpoint can settle this stream's
      // counter.
      this.receiveWindow = this.endpoint.acknowledgeData(this.streamId, 0, this.receiveWindow, true);
    }
  }

  /**
   * Called to materialize a frame into its component headers/data.
   * @param frame
   *     the received frame
   */
  public final void receiveFrame(final Frame frame) {
    // END_STREAM
    final boolean endOfStream = frame.hasFlag((byte) 1);
    // PADDED
    final boolean padded = frame.hasFlag((byte) 8);

    // account for the received payload in flow control
    synchronized (this) {
      // Accounting happens before the closed check, so frames that are discarded are still
      // credited. The flag is true once receiving has stopped, unless this frame ends the stream.
      this.receiveWindow = this.endpoint.acknowledgeData(frame.getStreamId(), frame.getPayloadLength(), this.receiveWindow, !this.open && !endOfStream);
    }

    // if we've been closed there will be no consumer for the stream body
    if (this.closed) {
      return;
    }

    // the frame header is 9 bytes; when padded, byte 9 holds the pad length
    final byte[] bytes = frame.getBytes();
    // Example: padded frame of 115 bytes with pad length 5. Data starts at index 10 and the length
    // is 115 - 6 - 9 = 100. Unpadded, data starts at 9.
    int dataIndex = 9, len = bytes.length;
    if (padded) {
      final int padding = bytes[9] & 0xff;
      dataIndex++;
      len -= padding + 1;
    }
    // exclude the frame header from the data length
    len -= 9;

    // Lengths of zero or less are skipped by writeBuffer.
    writeBuffer(bytes, dataIndex, len);
    if (endOfStream) {
      markEndOfStream();
    }
  }

  /**
   * Writes an array of bytes to the reader and ends the stream.
   * @param bytes
   *     the data to send
   */
  public final void receiveData(final byte[] bytes) {
    writeBuffer(bytes, 0, bytes.length);
    // Always ends the stream, regardless of what was written.
    markEndOfStream();
  }

  private void writeBuffer(final byte[] data, final int off, final int len) {
    if (len > 0) {
      this.buffer.write(data, off, len);
    }
  }

  @Override
  public final void beginMessage() {
  }

  @Override
  @SneakyThrows
  public final HttpFields readHeaders(final boolean isRequest) {
    // closed and nothing left queued
    if (this.frameQueue.isEmpty() && closed) {
      throwIfReset();
      throw new EOFException();
    }
    try {
      final DecodedHeaders decodedHeaders;
      // The marker is removed here, so a repeat call goes through the fast path above.
      if ((decodedHeaders = frameQueue.take()) == eofMarker) {
        throwIfReset();
        throw new EOFException();
      }
      // flush any pending window updates once headers have been retrieved
      flushPendingWindowUpdates();
      // close the entire stream if end-of-stream at headers stage
      if (decodedHeaders.isEndStream()) {
        markEndOfStream();
      }
      return decodedHeaders.getFields();
    }
    catch (InterruptedException e) {
      throw new InterruptedIOException();
    }
  }

  /**
   * Closes the input stream and its internal buffers. The termination state must already have been marked
   * via {@link StreamTermination#markEnded()}, {@link StreamTermination#markReset(int)} or
   * {@link StreamTermination#markTruncated()}; closing while it is still {@code OPEN} throws an
   * {@link IllegalStateException}.
   */
  @Override
  @SneakyThrows
  public final void close() {
    if (this.termination.getMode() == StreamTermination.Mode.OPEN) {
      throw new IllegalStateException("Http2InputStream.close() called for stream " + streamId
        + " without prior StreamTermination marking. Use closeAsReset() or closeAsTruncated() "
        + "(or rely on a natural END_STREAM dispatch) before close().");
    }
    // The underlying buffer is closed before the queue receives its EOF marker.
    super.close();
    closeQueue();
  }

  private void markEndOfStream() {
    this.termination.markEnded();
    closeQueue();
  }

  private synchronized void closeQueue() {
    // The closed flag under the lock makes this idempotent; the marker is added only once.
    if (!this.closed) {
      this.closed = true;
      this.buffer.closeWriter();
      this.frameQueue.add(eofMarker);
    }
  }

  /**
   * Records a stream reset from the given source. A reset from this stream's own endpoint type marks the
   * termination as RESET; one from the other side is kept as pending and marks the termination as TRUNCATED.
   *
   * @param errorCode
   *     the error code received
   * @param source
   *     the source of the error
   */
  public final void recordReset(final int errorCode, final Http2Endpoint.EndpointType source) {
    // Resets arriving after the queue has closed are ignored.
    if (this.closed) {
      return;
    }

    // Only a reset from this stream's own endpoint type sets errorCode, so only that kind is
    // reported by throwIfReset. The other side's reset is kept pending.
    if (endpoint.getEndpointType() == source) {
      this.errorCode = errorCode;
      this.errorSource = source;
      this.termination.markReset(errorCode);
    }
    else {
      pendingReset = true;
      pendingResetCode = errorCode;
      pendingResetSource = source;
      this.termination.markTruncated();
    }
    closeQueue();
  }

  /**
   * Marks the stream as truncated and closes the queue.
   */
  public final void truncate() {
    if (this.closed) {
      return;
    }
    this.termination.markTruncated();
    closeQueue();
  }

  @Override
  public final int read(final byte[] buffer, final int offset, final int count) throws IOException {
    return checkReadResult(super.read(buffer, offset, count));
  }

  @Override
  public final int read() throws IOException {
    return checkReadResult(super.read());
  }

  /**
   * Returns the read result, throwing an exception at end of stream if the stream was reset.
   *
   * @param input
   *     the result from the read call
   * @return the input result
   * @throws IOException
   *     for an error condition at end of stream
   */
  private int checkReadResult(final int input) throws IOException {
    if (input < 0) {
      throwIfReset();
    }
    return input;
  }

  /**
   * Throws an appropriate exception for EOF, CANCEL or reset conditions.
   * @throws IOException
   *         for non-normal termination conditions
   */
  private void throwIfReset() throws IOException {
    // -1 means no reset and falls through every branch as a normal end. 0 with a source returns; 0
    // without one throws EOFException.
    if (this.errorCode == 0) {
      // NO_ERROR from a known source ends the stream normally
      if (this.errorSource != null) {
        return;
      }
      throw new EOFException();
    }
    else if (this.errorCode == 8) {
      // CANCEL
      throw new IOException("Stream cancelled by " + this.errorSource);
    }
    else if (this.errorCode > 0) {
      throw new IOException("Stream reset by " + (this.errorSource == null ? "Charles" : this.errorSource.toString()) + " with error code "
        + Http2ErrorNames.errorName(this.errorCode));
    }
  }

  /**
   * Whether the stream ended normally and all of its data and queued headers have been consumed.
   *
   * @return {@code true} if all data has been consumed from an ended stream
   */
  public final boolean isDrained() {
    // True only when ENDED, the buffer is empty, and the queue is empty or holds just the EOF
    // marker.
    return this.termination.getMode() == StreamTermination.Mode.ENDED && this.buffer.available() == 0
      && (this.frameQueue.isEmpty() || (this.frameQueue.size() == 1 && this.frameQueue.peek() == eofMarker));
  }

  /**
   * Whether a receive-side {@code WINDOW_UPDATE} should be sent for this stream.
   *
   * @return {@code true} if the stream is still receiving and the endpoint's peer window size is at most
   * the stream's receive window counter
   */
  public final boolean needsWindowUpdate() {
    // Becomes false permanently after stopReceiving clears open.
    return open && endpoint.getPeerWindowSize() <= receiveWindow;
  }
}
