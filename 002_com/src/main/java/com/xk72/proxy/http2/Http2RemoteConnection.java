package com.xk72.proxy.http2;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyChannel;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;

import java.io.IOException;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * Remote side of a single HTTP/2 stream, backed by the shared remote connection and the stream's
 * {@link Http2InputStream} and {@link Http2OutputStream}.
 */
@Slf4j
public class Http2RemoteConnection implements ProxyChannel {

  private final ProxyChannel connection;
  private final ProxyEvent sourceEvent;
  private final boolean firstRequest;
  private final Http2InputStream inputStream;
  private final Http2OutputStream outputStream;
  private final EventSink listener;
  private volatile boolean active = true;

  public Http2RemoteConnection(ProxyChannel connection, ProxyEvent sourceEvent, boolean firstRequest,
      Http2InputStream inputStream, Http2OutputStream outputStream, EventSink listener) {
    this.connection = connection;
    this.sourceEvent = sourceEvent;
    this.firstRequest = firstRequest;
    this.inputStream = inputStream;
    this.outputStream = outputStream;
    this.listener = listener;
  }

  @Override
  public final boolean isPersistent() {
    return this.connection.isPersistent();
  }

  public final Http2InputStream getInputStream() {
    return inputStream;
  }

  public final Http2OutputStream getOutputStream() {
    return outputStream;
  }

  @Override
  public final boolean isReusable() {
    // Each instance is bound to one stream ID, so it can never carry another exchange.
    return false;
  }

  @Override
  public final boolean isAlive() {
    // Always true; liveness is reported through isConnected, which also checks the active flag.
    return true;
  }

  @Override
  public final boolean isConnected() {
    // Cleared by disconnect, so this stream reports disconnected even while the shared connection
    // stays up.
    return active && this.connection.isConnected();
  }

  @Override
  public final boolean rejectsEvent(ProxyEvent newEvent) {
    final Fields requestHeader = newEvent.getRequestHeader();
    // Push-promise requests are never rejected here; every other event defers to the shared
    // connection.
    if ((requestHeader instanceof Http2Fields) && ((Http2Fields) requestHeader).isPushPromise()) {
      return false;
    }
    return this.connection.rejectsEvent(newEvent);
  }

  @Override
  @SneakyThrows
  public final void onEvent(final ProxyEvent event) {
    // A stream cannot be re-established; SneakyThrows lets the checked IOException escape without
    // a throws clause.
    throw new IOException("Cannot reconnect an HTTP2 stream");
  }

  @Override
  public final void onRequest(final ProxyEvent event) {
    connection.onRequest(event);

    // Only the first stream on the connection carries the source event's DNS, connect and TLS
    // timings and handshake sizes. Later streams reuse the connection, so they are marked client
    // kept-alive instead.
    if (firstRequest) {
      event.setClientKeptAlive(false);
      event.setKeptAlive(false);
      event.setDnsDuration(sourceEvent.getDnsDuration());
      event.setConnectDuration(sourceEvent.getConnectDuration());
      event.setSslDuration(sourceEvent.getSslDuration());
      event.setClientSslDuration(sourceEvent.getClientSslDuration());
      event.setRequestHandshakeSize(sourceEvent.getRequestHandshakeSize());
      event.setResponseHandshakeSize(sourceEvent.getResponseHandshakeSize());
    }
    else {
      event.setClientKeptAlive(true);
    }

    event.setSslInfo(sourceEvent);

    event.setConnectionAttribute("Stream Id", String.valueOf(outputStream.getStreamId()));

    final Http2Endpoint endpoint = outputStream.getEndpoint();
    // Remote settings are labelled client and local settings server, as seen from this stream's
    // output endpoint.
    event.setConnectionAttribute("Client Settings", formatSettings(endpoint.getRemoteSettings()));
    event.setConnectionAttribute("Server Settings", formatSettings(endpoint.getLocalSettings()));

    if (listener != null) {
      listener.onEvent(event);
    }
  }

  /**
   * Formats the supplied HTTP/2 SETTINGS values, one per line.
   *
   * @param setting_values
   *     the settings to format
   * @return a string representation of the settings
   */
  private static String formatSettings(int[] setting_values) {
    final StringBuilder sb = new StringBuilder();
    // Indices 0 to 5 follow SETTINGS identifiers 1 to 6 in order; a shorter array throws
    // ArrayIndexOutOfBoundsException.
    appendSetting(sb, "SETTINGS_HEADER_TABLE_SIZE", setting_values[0]);
    appendSetting(sb, "SETTINGS_ENABLE_PUSH", setting_values[1]);
    appendSetting(sb, "SETTINGS_MAX_CONCURRENT_STREAMS", setting_values[2]);
    appendSetting(sb, "SETTINGS_INITIAL_WINDOW_SIZE", setting_values[3]);
    appendSetting(sb, "SETTINGS_MAX_FRAME_SIZE", setting_values[4]);
    appendSetting(sb, "SETTINGS_MAX_HEADER_LIST_SIZE", setting_values[5]);
    return sb.toString();
  }

  /**
   * Appends the supplied HTTP/2 SETTINGS value to the supplied string buffer.
   *
   * @param sb
   *     the string buffer to append to
   * @param name
   *     the settings name
   * @param value
   *     the settings value
   * @return the supplied string buffer with the setting appended
   */
  private static StringBuilder appendSetting(final StringBuilder sb, final String name, final int value) {
    sb.append(name).append(" = ");
    // A negative value prints as "unlimited", so -1 gives "SETTINGS_MAX_CONCURRENT_STREAMS =
    // unlimited". Zero prints as 0.
    if (value < 0) {
      sb.append("unlimited");
    }
    else {
      sb.append(value);
    }
    return sb.append('\n');
  }

  @Override
  public void disconnect() {
    // Finalize the request output; fall back to markComplete() if that fails.
    this.active = false;
    // active is cleared first, so isConnected is already false while teardown runs.
    try {
      this.outputStream.bodyComplete();
    }
    catch (IOException ioe) {
      log.debug("bodyComplete failed on remote output for stream {}, forcing COMPLETE", outputStream.getStreamId(), ioe);
      this.outputStream.markComplete();
    }

    // If the input stream hasn't been terminated yet, mark it TRUNCATED; otherwise close it.
    if (this.inputStream.getTermination().getMode() == StreamTermination.Mode.OPEN) {
      this.inputStream.truncate();
    }
    else {
      this.inputStream.close();
    }
    // Output is closed last, after bodyComplete or the markComplete fallback.
    this.outputStream.close();
  }

  @Override
  public final void reset() {
    // Only stops receiving; the output and the termination state are left untouched.
    this.inputStream.stopReceiving();
  }

  @Override
  public final HttpHeaderWriter getOutput() {
    return outputStream;
  }

  @Override
  public final FrameInput getInput() {
    return inputStream;
  }
}
