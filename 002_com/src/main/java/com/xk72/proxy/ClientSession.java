/*
 * The client side of a proxied exchange: framed input, header-writing output, local and remote
 * endpoints, timeout, name and event logging. flush defaults to a no-op, so sessions without their
 * own buffering need not override it.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;

public interface ClientSession {

  void setTimeout(int timeout);

  int getTimeout();

  FrameInput getInput();

  HttpHeaderWriter getOutput();

  default void flush() throws IOException {
  };

  InetAddress getLocalAddress();

  int getLocalPort();

  InetAddress getRemoteAddress();

  int getRemotePort();

  void close() throws IOException;

  String getName();

  void logEvent(ProxyEvent event, int requestSeq, String prefix, Exception e, boolean regardless, boolean throughput);
}
