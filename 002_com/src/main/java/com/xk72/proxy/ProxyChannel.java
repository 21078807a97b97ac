/*
 * The remote side of a proxied exchange. Connection calls rejectsEvent to choose a reusable
 * channel for each request, checks isPersistent before reusing one for secure traffic, and calls
 * disconnect when it shuts down.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;

public interface ProxyChannel {

  public FrameInput getInput();

  public HttpHeaderWriter getOutput();

  public boolean isAlive();

  public boolean isConnected();

  public boolean isPersistent();

  public boolean isReusable();

  public boolean rejectsEvent(ProxyEvent event);

  public void onRequest(ProxyEvent event);

  public void onEvent(ProxyEvent event);

  public void disconnect();

  public void reset();

}
