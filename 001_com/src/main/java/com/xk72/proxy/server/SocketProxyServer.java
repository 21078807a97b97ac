package com.xk72.proxy.server;

import com.xk72.proxy.hostrule.HostLocationRule;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SocketProxyServer extends HostLocationRule implements Runnable {

  @Generated
  static final Logger log = LoggerFactory.getLogger("com.xk72.proxy.server.SocketProxyServer");

  private volatile ServerSocket serverSocket;
  private volatile Thread acceptThread;

  private boolean allowRemote;
  private boolean useSystemProxy;
  private boolean interceptTraffic = true;

  private SocketAddress boundAddress;

  int acceptedCount = 0;

  public final boolean isRunning() {
    return serverSocket != null;
  }

  public final void listenOnPort(int port) throws IOException {
    if (port < 0 || port > 65535) {
      listenOn(new InetSocketAddress(0)); // request a random system-assigned port
    } else {
      listenOn(new InetSocketAddress(port));
    }
  }

  public final void listenOn(SocketAddress address) throws IOException {
    if (!isRunning()) {
      serverSocket = createServerSocket(address);
      boundAddress = address;
      acceptThread = new Thread(this, getClass().getName());
      acceptThread.setPriority(Thread.NORM_PRIORITY);
      acceptThread.setDaemon(false); // user thread, so the JRE won't exit while thread is running
      acceptThread.start();
    } else if (!address.equals(boundAddress)) {
      ServerSocket previous = serverSocket;
      serverSocket = createServerSocket(address);
      boundAddress = address;
      previous.close();
    }
  }

  private static ServerSocket createServerSocket(SocketAddress address) throws IOException {
    ServerSocket socket = new ServerSocket();
    socket.bind(address);
    return socket;
  }

  protected abstract ConnectionHandler createRule();

  protected boolean isClientAllowed(Socket accepted) {
    return addressFilter == null || addressFilter.allowsAddress(accepted.getInetAddress());
  }

  @Override
  public void run() {
    ExecutorService executor = Executors.newCachedThreadPool(new SocketProxyThreadFactory(this));
    try {
      Socket accepted;
      while (acceptThread != null) {
        ServerSocket socket = this.serverSocket;
        try {
          accepted = socket.accept();
          executor.execute(new ClientConnectionTask(this, accepted, createRule()));
        } catch (IOException ioe) {
          // only report failures of the socket that is still current
          if (acceptThread != null && socket == serverSocket) {
            log.warn(ioe.toString(), ioe);
          }
        }
      }
    } finally {
      executor.shutdown();
    }
  }

  @Override
  public final void stop() throws IOException {
    if (acceptThread != null) {
      acceptThread.interrupt();
      acceptThread = null;
    }
    if (serverSocket != null) {
      serverSocket.close();
      serverSocket = null;
    }
  }

  public final int getLocalPort() {
    return serverSocket.getLocalPort();
  }

  @Generated
  public final boolean isAllowRemote() {
    return allowRemote;
  }

  @Generated
  public final void setAllowRemote(boolean allowRemote) {
    this.allowRemote = allowRemote;
  }

  @Generated
  public final boolean isUseSystemProxy() {
    return useSystemProxy;
  }

  @Generated
  public final void setUseSystemProxy(boolean useSystemProxy) {
    this.useSystemProxy = useSystemProxy;
  }

  @Generated
  public final boolean isInterceptTraffic() {
    return interceptTraffic;
  }

  @Generated
  public void setInterceptTraffic(boolean interceptTraffic) {
    this.interceptTraffic = interceptTraffic;
  }

}
