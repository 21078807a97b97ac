package com.xk72.proxy.transparent;

import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.ErrorPageWriter;
import com.xk72.proxy.FallbackBindSocket;
import com.xk72.proxy.server.ServerContext;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A proxy server that supports simple transparent proxying. Determines the
 * destination by reading the 'host' header on incoming requests.
 */
public class TransparentProxyServer extends SocketProxyServer {

	/**
	 * Entrypoint.
	 */
	public static void main(String[] args) throws IOException {
		// Exits with status 1 on a wrong argument count. A non-numeric port throws
		// NumberFormatException.
		if (args.length != 1) {
			System.err.println("Usage: java TransparentProxyServer <port>");
			System.exit(1);
		}
		final int port = Integer.parseInt(args[0]);
		final TransparentProxyServer server = new TransparentProxyServer();
		server.listen(port);
		System.out.println("Started transparent proxy on " + port);
	}

	/**
	 * Outgoing sockets from connectDirect, guarded by their own lock rather than the server's.
	 */
	private final List<Socket>	openSockets	= new ArrayList<Socket>();

	public TransparentProxyServer() {
		this.setVerbose(true);
	}

	@Override
	protected final ServerContext createContext() {
		return new TransparentHandler(this, Route.HTTP);
	}

	@Override
	protected final boolean shouldAccept(Socket incoming) {
		// Open sockets are tracked to identify connections coming back to this proxy:
		synchronized (this.openSockets) {
			this.openSockets.removeIf(Socket::isClosed);
			// An incoming connection whose remote address and port equal the local end of one of
			// our outgoing sockets is this proxy connecting back to itself. Accepting it would
			// loop.
			for (Socket openSocket : this.openSockets) {
				if (incoming.getPort() == openSocket.getLocalPort()
						&& incoming.getInetAddress().equals(openSocket.getLocalAddress())) {
					// Write an error page to the reentrant connection:
					try {
						ErrorPageWriter.writeError(new ReentrantSocketException(), incoming.getOutputStream());
					} catch (IOException e) {}
					// A failure to write the error page is ignored; the connection is refused
					// either way.
					return false;
				}
			}
		}

		return super.shouldAccept(incoming);
	}

	@Override
	public final FallbackBindSocket connectDirect(String expectedHost, InetAddress ip, String method, int port) throws IOException {
		final FallbackBindSocket result = super.connectDirect(expectedHost, ip, method, port);
		synchronized (this.openSockets) {
			this.openSockets.removeIf(Socket::isClosed);
			// Recorded after connecting, so shouldAccept can recognise a connection that comes
			// back to this proxy.
			this.openSockets.add(result);
		}
		return result;
	}


	/**
	 * A client connected to the transparent proxy through the proxy's own outgoing connection, which
	 * would loop forever.
	 */
	static final class ReentrantSocketException extends IOException {
		private static final long serialVersionUID = 1L;

		ReentrantSocketException() {
			super("Connection to the transparent proxy from its own outgoing connection");
		}
	}
}
