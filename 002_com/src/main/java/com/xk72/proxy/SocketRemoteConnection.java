/*
 * The base for channels backed by a socket, holding the raw socket, a transport that may wrap it,
 * and framed input and header output over them. disconnect releases input, output, socket and then
 * transport, nulling each so the channel reads as disconnected. isAlive checks for a closed peer
 * without consuming data, and halfClose shuts only the sending side.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocket;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;
import com.xk72.throttle.ThrottledTransport;

@Slf4j
public abstract class SocketRemoteConnection implements ProxyChannel {

  @Getter
  protected Socket socket;
  /**
   * Either the socket itself or a separate wrapper such as a ThrottledTransport; disconnect closes
   * it separately only when it is a different object.
   */
  protected ProxySocket transport;
  @Getter
  protected FrameInput input;
  @Getter
  protected HttpHeaderWriter output;

  public InputStream inputStream;
  protected OutputStream outputStream;

  protected SocketRemoteConnection() {}

  @Override
  public final void disconnect() {
    // Each close ignores IOException, so one failure cannot keep the later resources from being
    // released.
    if (input != null) {
      try {
        input.close();
      } catch (IOException ignore) {}
      input = null;
    }
    if (output != null) {
      try {
        output.close();
      } catch (IOException ignore) {}
      output = null;
    }
    if (socket != null) {
      if (log.isDebugEnabled()) {
        log.debug("Disconnecting from {}", socket.getRemoteSocketAddress());
      }
      try {
        socket.close();
      } catch (IOException ignore) {}
      if (transport != socket) {
        try {
          transport.close();
        } catch (IOException ignore) {}
      }
      socket = null;
      transport = null;
    }
  }

  @Override
  public void reset() {
  }

  public final void halfClose() throws IOException {
    // The field is read once into a local, so a concurrent disconnect that nulls it cannot break
    // the checks midway.
    Socket localSocket = socket;
    if (localSocket == null) {
      return;
    }
    if (localSocket instanceof SSLSocket) {
      // SSLSocket doesn't allow half-close
      return;
    }
    if (localSocket.isClosed()) {
      return;
    }
    if (!localSocket.isOutputShutdown()) {
      try {
        localSocket.shutdownOutput();
      } catch (SocketException socketException) {
      }
    }
  }

  // probes the socket with a very short timeout, putting back any bytes read while probing
  @Override
  @SneakyThrows
  public boolean isAlive() {
    // Returns false only when there is no socket, the read hits end of stream, or a
    // SocketException occurs; timeouts and backlogs over 8192 bytes count as alive.
    Socket s = this.socket;
    if (s == null) {
      return false;
    }
    if (transport instanceof ThrottledTransport) {
      return ((ThrottledTransport) transport).isAlive();
    }
    try {
      int originalTimeout = s.getSoTimeout();
      try {
        // With a 1 ms timeout an idle but open peer makes the read throw SocketTimeoutException
        // almost at once; the original timeout is restored in finally.
        s.setSoTimeout(1);
        int available;
        byte[] buffered = null;
        // Bytes already buffered are drained first so that the one-byte read reaches the socket,
        // and they are pushed back afterwards.
        available = input.available();
        if (available > 8192) {
          if (log.isTraceEnabled()) {
            log.trace("Available too large to buffer {}", available);
          }
          return true;
        }
        if (available > 0) {
          if (log.isTraceEnabled()) {
            log.trace("Buffering available {}", available);
          }
          buffered = new byte[available];
          try {
            input.readFully(buffered, 0, buffered.length);
          } catch (SocketTimeoutException timedOutReadingAvailable) {
            if (log.isTraceEnabled()) {
              log.trace("Timeout during available buffering");
            }
            return true;
          }
        }
        try {
          int b = input.read();
          if (b == -1) {
            if (buffered != null) {
              input.unread(buffered);
            }
            return false;
          }
          // b is pushed back before the buffered bytes so that, with pushback going ahead of
          // pending data, buffered "AB" and a probed "C" read again as "ABC".
          input.unread(b);
          if (buffered != null) {
            input.unread(buffered);
          }
          return true;
        } catch (SocketTimeoutException e) {
          if (buffered != null) {
            // put back into the buffer
            // we can do this because we just emptied the buffer
            input.unread(buffered);
          }
          // NOT DEAD
          return true;
        }
      } finally {
        try {
          s.setSoTimeout(originalTimeout);
        } catch (SocketException e) {
        }
      }
    } catch (SocketException e2) {
      return false;
    }
  }

  @Override
  public String toString() {
    // Reports the transport's remote address and, after disconnect has nulled it, reports the
    // connection as disconnected.
    Socket localSocket = this.transport;
    if (localSocket == null) {
      return "Remote connection - DISCONNECTED";
    }
    return "Remote connection " + localSocket.getRemoteSocketAddress();
  }

}
