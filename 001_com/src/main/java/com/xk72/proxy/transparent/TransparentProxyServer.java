/*
 * Runs a transparent proxy that records each outgoing socket it opens. It refuses a client whose
 * address and port equal the local end of one of those sockets, because that client is the proxy
 * connecting back to itself. main starts it on the port given as the only argument. The socket
 * list is locked on itself for every access, and closed sockets are pruned only while a client is
 * being checked.
 */
package com.xk72.proxy.transparent;

import com.xk72.proxy.Connection$Route;
import com.xk72.proxy.ErrorResponseWriter;
import com.xk72.proxy.InterfaceBindingSocket;
import com.xk72.proxy.server.ConnectionHandler;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransparentProxyServer extends SocketProxyServer {

	public static void main(String[] args) throws IOException {
		// Exits with status 1 unless exactly one argument is given. A non-numeric port makes
		// parseInt throw.
		if (args.length != 1) {
			System.err.println("Usage: java TransparentProxyServer <port>");
			System.exit(1);
		}

		int port = Integer.parseInt(args[0]);

		new TransparentProxyServer().listenOnPort(port);

		System.out.println("Started transparent proxy on " + port);
	}

	private final List<Socket> activeSockets = new ArrayList<Socket>();

	public TransparentProxyServer() {
		setTransparent(true);
	}

	@Override
	protected final ConnectionHandler createRule() {
		return new TransparentConnection(this, Connection$Route.HTTP);
	}

	@Override
	protected final boolean isClientAllowed(Socket aClientSocket) {
		synchronized (activeSockets) {
			Iterator<Socket> iterator = activeSockets.iterator();
			while (iterator.hasNext()) {
				Socket socket = iterator.next();
				if (socket.isClosed()) {
					// Closed sockets are dropped here and cannot match.
					iterator.remove();
					continue;
				}
				// A client connecting from one of our own outgoing sockets means we are proxying to ourselves
				if (aClientSocket.getPort() == socket.getLocalPort() && aClientSocket.getInetAddress().equals(socket.getLocalAddress())) {
					try {
						// The client is refused even if writing the error fails, because the
						// IOException is ignored.
						ErrorResponseWriter.writeError(new TransparentProxyServer$ReentrantSocketException(), aClientSocket.getOutputStream());
					} catch (IOException ex) {
					}
					return false;
				}
			}
		}

		// Clients that are not loops still go through the superclass checks.
		return super.isClientAllowed(aClientSocket);
	}

	@Override
	public final InterfaceBindingSocket connectDirect(String aHost, InetAddress aInterfaceBinding, String aHostFromClient, int aPort) throws IOException {
		InterfaceBindingSocket socket = super.connectDirect(aHost, aInterfaceBinding, aHostFromClient, aPort);

		synchronized (activeSockets) {
			// Registered after connecting, so only sockets that connected successfully are
			// tracked.
			activeSockets.add(socket);
		}

		return socket;
	}

}
