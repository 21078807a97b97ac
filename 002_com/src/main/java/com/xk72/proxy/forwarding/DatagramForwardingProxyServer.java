/*
 * Forwards UDP datagrams between clients and one fixed remote host and port. `start` binds a
 * listening channel and runs `run` on a single selector thread. Each new client address gets a
 * `DatagramSession` with its own channel to the target, and replies arriving on that channel go
 * back to the client through the listening channel. `remoteHost` and `remotePort` must be set
 * before traffic arrives, because each new session resolves them when it is created. When
 * throttling is on, sends are handed to the executor as `DatagramSendTask`s, and sessions idle
 * past the keep-alive are closed by a periodic sweep.
 */
package com.xk72.proxy.forwarding;

import com.xk72.throttle.ThrottleSettings;
import com.xk72.throttle.impl.ChunkLimitThrottle;
import com.xk72.throttle.impl.SimpleDelayPolicy;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatagramForwardingProxyServer implements Runnable {
	
	static final Logger log = LoggerFactory.getLogger(DatagramForwardingProxyServer.class);
	
	@Setter
	private String remoteHost;
	@Setter
	private int remotePort;

	/**
	 * Both collections hold the same sessions: the list serves the ordered idle sweep and the map
	 * serves lookup by client address. Only the selector thread touches them, and `run` keeps them
	 * in step.
	 */
	private final List<DatagramSession> sessions = new ArrayList<>();
	private final Map<SocketAddress, DatagramSession> sessionsByAddress = new HashMap<>();
	DatagramChannel channel;
	private Selector selector;
	/**
	 * One 64 KiB receive buffer is shared by every channel on the selector thread, which is large
	 * enough for any UDP payload; throttled sends copy out of it before it is reused.
	 */
	private ByteBuffer buffer;
	/**
	 * Volatile because `stop` clears it from another thread while `run` polls it as its loop
	 * condition.
	 */
	private volatile Thread thread;
	/**
	 * With a core size of zero and an unbounded queue, the pool adds a worker only when none is
	 * running, so throttled sends run one at a time in submit order.
	 */
	private final ExecutorService executor = new ThreadPoolExecutor(0,100, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), new DatagramThreadFactory());

	/**
	 * Read by sessions on the selector thread and by send tasks on pool threads to choose between
	 * direct and queued sends.
	 */
	boolean throttled;
	final SimpleDelayPolicy globalThrottle = new SimpleDelayPolicy();
	final ChunkLimitThrottle inboundThrottle = new ChunkLimitThrottle();
	final ChunkLimitThrottle outboundThrottle = new ChunkLimitThrottle();

	/**
	 * Starts forwarding datagrams that arrive on the local address.
	 */
	public final void setLocalAddress(InetSocketAddress localAddress) throws IOException {
		start(localAddress);
	}

	public final void start(SocketAddress addr) throws IOException {
		if (channel != null && channel.socket().isBound()) {
			throw new BindException("DatagramForwardingProxyServer is already bound and cannot rebind");
		}
		channel = DatagramChannel.open();
		channel.configureBlocking(false);
		// If binding fails, for example because the port is in use, the freshly opened channel is
		// closed and the exception still reaches the caller.
		try {
			channel.socket().bind(addr);
		} catch (IOException e) {
			channel.close();
			throw e;
		}

		selector = Selector.open();
		// Registered without an attachment, which is how `run` tells the listening channel apart
		// from session channels.
		channel.register(selector, SelectionKey.OP_READ);
		
		buffer = ByteBuffer.allocate(65536);
		
		thread = new Thread(this, "Datagram Proxy Thread");
		thread.setPriority(Thread.NORM_PRIORITY);
		// Non-daemon, so a running forwarder keeps the JVM alive after `main` returns.
		thread.setDaemon(false);
		thread.start();
	}

	public final void stop() {
		// Refuses new throttled sends, while tasks already queued still run.
		executor.shutdown();
		if (thread != null) {
			// Interrupting wakes a blocked select; with `thread` null the loop stops, and the
			// `ClosedSelectorException` from the closed selector is not logged.
			thread.interrupt();
			thread = null;
		}
		if (selector != null) {
			try {
				selector.close();
			} catch (IOException e) {
				log.warn(e.toString(), e);
			}
		}
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				log.warn(e.toString(), e);
			}
		}
		inboundThrottle.reset();
		outboundThrottle.reset();
	}
	
	public static void main(String[] args) throws IOException {
		// Each argument has the form sourcePort:host:targetPort, for example 9000:targethost:53,
		// and starts its own forwarder and thread; any other token count throws.
		for (String mapping : args) {
			final StringTokenizer tokenizer = new StringTokenizer(mapping, ":");
			if (tokenizer.countTokens() != 3) throw new IllegalArgumentException(mapping);
			
			final int sourcePort = Integer.parseInt(tokenizer.nextToken());
			final String targetHost = tokenizer.nextToken();
			final int targetPort = Integer.parseInt(tokenizer.nextToken());
			
			final DatagramForwardingProxyServer forwarder = new DatagramForwardingProxyServer();
			forwarder.setRemoteHost(targetHost);
			forwarder.setRemotePort(targetPort);
			forwarder.start(new InetSocketAddress(sourcePort));
			System.out.println("Started UDP forwarding " + sourcePort + " to " + targetHost + ":" + targetPort);
		}
	}
	
	@Override
	public void run() {
		final long KEEP_ALIVE = 900000; // 15 mn
		final long CLEAR_INTERVAL = KEEP_ALIVE / 2; // 7.5 mn
		
		long nextClear = System.currentTimeMillis() + CLEAR_INTERVAL;
		
		while (thread != null) {
			try {
				// The 225000 ms timeout is a quarter of `KEEP_ALIVE`, so the sweep below still
				// runs with no traffic, at most 3.75 minutes late.
				int count = selector.select(225000);
				
				if (count > 0) {
					Set<SelectionKey> selected = selector.selectedKeys();
					Iterator<SelectionKey> iter = selected.iterator();
					while (iter.hasNext()) {
						SelectionKey key = iter.next();
						// Removed from the selected set so the key is not handled again on the
						// next select.
						iter.remove();
						DatagramSession session;
						// An attached session means a reply from the target arrived on that
						// session's channel.
						if ((session = (DatagramSession) key.attachment()) != null) {
							session.receiveAndForward(buffer);
						} else {
							buffer.clear();
							SocketAddress address;
							// A null result means no datagram was waiting on the non-blocking
							// channel.
							if ((address = channel.receive(buffer)) != null) {
								DatagramSession session2;
								if (sessionsByAddress.containsKey(address)) {
									session2 = sessionsByAddress.get(address);
								} else {
									if (log.isTraceEnabled()) {
										log.trace("New connection from " + address + " to " + remoteHost + ":" + remotePort);
									}
									// Each client gets its own unbound channel, so the target sees
									// a separate source port per client and its replies map back
									// to that client.
									DatagramChannel forward = DatagramChannel.open();
									forward.configureBlocking(false);
									InetSocketAddress target = new InetSocketAddress(remoteHost, remotePort);
									session2 = new DatagramSession(this, forward, address, target);
									sessionsByAddress.put(address, session2);
									sessions.add(session2);
									forward.register(selector, SelectionKey.OP_READ, session2);
								}
								// The buffer still holds the received datagram with its position
								// at the end; `sendToTarget` flips it.
								session2.sendToTarget(buffer);
							}
						}
					}
				}
				
				// A session idle since time T is closed at the first sweep after T plus 15
				// minutes; since sweeps run every 7.5 minutes, that is 15 to about 22.5 minutes of
				// silence.
				if (!sessions.isEmpty() && System.currentTimeMillis() >= nextClear) {
					final long deadline = System.currentTimeMillis() - KEEP_ALIVE;
					for (int i = 0; i < sessions.size(); i++) {
						DatagramSession session = sessions.get(i);
						if (session.getLastActivity() < deadline) {
							session.close();
							// Stepping `i` back keeps the loop on the element that shifted into
							// slot `i`.
							sessions.remove(i--);
							sessionsByAddress.remove(session.getClientAddress());
						}
					}
					nextClear = System.currentTimeMillis() + CLEAR_INTERVAL;
				}

			} catch (IOException | ClosedSelectorException e) {
				if (thread != null) {
					log.warn(e.toString(), e);
				}
				break;
			}
		}
		// After the loop, every remaining session channel is closed and both collections are
		// emptied.
		for (DatagramSession session : sessions) {
			try {
				session.close();
			} catch (IOException e) {
				log.warn(e.toString(), e);
			}
		}
		sessions.clear();
		sessionsByAddress.clear();
	}
	
	public final void submit(DatagramSendTask task) {
		executor.execute(task);
	}

	/**
	 * Switches the delay policy and both chunk throttles together with the flag.
	 */
	public final void setThrottled(boolean throttled) {
		this.throttled = throttled;
		globalThrottle.setPaused(throttled);
		inboundThrottle.setEnabled(throttled);
		outboundThrottle.setEnabled(throttled);
	}

	/**
	 * The delay applies to every datagram; replies to the client take the download rate and
	 * datagrams to the target the upload rate.
	 */
	public final void setThrottle(ThrottleSettings settings) {
		globalThrottle.setLimit(settings.getLossPercent());
		inboundThrottle.setSettings(settings.asUpload());
		outboundThrottle.setSettings(settings.asDownload());
	}

}
