/*
 * Rebuilds HTTP exchanges from the packets of one TCP flow. Packets are added per direction in
 * capture order. reconstruct then unwraps sequence numbers into 64-bit offsets and lays each
 * side's payloads into a byte buffer indexed from that side's SYN. It replays the client buffer as
 * request input and the server buffer as response input through an HttpProxyEngine, with a
 * BodyContent listener built on the session. The timings for each exchange come from packet
 * timestamps, found by mapping stream positions back to sequence offsets through timeAt.
 */
package com.solsavo.export.pcap;

import com.solsavo.model.BodyContent;
import com.solsavo.model.Session2;
import com.xk72.io.CountingInputStream;
import com.xk72.proxy.NullRemoteConnection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.AbstractProxyEngine;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpProxyEngine;
import com.xk72.proxy.http.HttpRoundTrip;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.lib.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.export.pcap.TCPStream")
final class TcpStream {
	@Getter
	private final FlowKey key;
	private final List<TcpPacket> clientPackets = new ArrayList<>();
	private final List<TcpPacket> serverPackets = new ArrayList<>();

	TcpStream(final FlowKey key) {
		this.key = key;
	}

	/**
	 * Returns the timestamp of the first packet in list order whose payload ends past the offset,
	 * or null if there is none. With packets at 1001 (50 bytes) and 1051, an offset of 1020 picks
	 * the first one.
	 */
	private static Date timeAt(final List<TcpPacket> packets, long extendedOffset) {
		TcpPacket maybePacket = packets.stream()
				.filter(p -> p.seqOffset + p.payload.length > extendedOffset).findFirst().orElse(null);
		if (maybePacket != null) {
			return new Date(maybePacket.timestamp);
		} else {
			return null;
		}
	}

	public final boolean reconstruct(final Session2 session) {
		final boolean debugEnabled = log.isDebugEnabled();

		// break early if no SYN packets
		boolean syn_a = false, syn_b = false;
		Long seq_a_begin = null, seq_b_begin = null;
		Long seq_a_end = null, seq_b_end = null;

		{
			// Each direction gets its own tracker, fed in capture order. The last SYN seen sets
			// the start offset, and the largest payload end sets the end offset.
			SequenceTracker outTracker = new SequenceTracker();
			for (TcpPacket p : clientPackets) {
				long eseq = outTracker.unwrap(p.seqNumber);
				p.seqOffset = eseq;
				if (p.syn) {
					if (debugEnabled) {
						log.debug("Out #" + p.seqNumber + " SYN");
					}
					syn_a = true;
					seq_a_begin = eseq;
				}
				if (p.payload != null) {
					if (debugEnabled) {
						log.debug("Out #" + p.seqNumber + " payload " + p.payload.length);
					}
					if (seq_a_end == null || eseq + p.payload.length > seq_a_end) {
						seq_a_end = eseq + p.payload.length;
					}
				}
			}

			SequenceTracker inTracker = new SequenceTracker();
			for (TcpPacket p : serverPackets) {
				long eseq = inTracker.unwrap(p.seqNumber);
				p.seqOffset = eseq;
				if (p.syn) {
					if (debugEnabled) {
						log.debug("In #" + p.seqNumber + " SYN");
					}
					syn_b = true;
					seq_b_begin = eseq;
				}
				if (p.payload != null) {
					if (debugEnabled) {
						log.debug("In #" + p.seqNumber + " payload " + p.payload.length);
					}
					if (seq_b_end == null || eseq + p.payload.length > seq_b_end) {
						seq_b_end = eseq + p.payload.length;
					}
				}
			}
		}

		// Reconstruction needs a SYN from both sides and, on each side, at least one packet that
		// carries a payload array; otherwise the stream yields nothing.
		if (!syn_a || !syn_b || seq_a_end == null || seq_b_end == null) {
			return false;
		}

		if (debugEnabled) {
			log.debug("Out range: #" + seq_a_begin + " -> #" + seq_a_end);
			log.debug("In range: #" + seq_b_begin + " -> #" + seq_b_end);
		}

		// allocate large buffers
		final long spanA = seq_a_end - seq_a_begin;
		final long spanB = seq_b_end - seq_b_begin;
		if (spanA < 0 || spanA > Integer.MAX_VALUE || spanB < 0 || spanB > Integer.MAX_VALUE) {
			return false;
		}
		final int maxLengthA = (int) spanA;
		final int maxLengthB = (int) spanB;
		if (debugEnabled) {
			log.debug("Out length estimate: " + maxLengthA);
			log.debug("In length estimate: " + maxLengthB);
		}
		final byte[] bufA = new byte[maxLengthA];
		final byte[] bufB = new byte[maxLengthB];

		int actualLengthA = 0;
		for (TcpPacket p : clientPackets) {
			if (p.payload.length > 0) {
				// A payload starts one past the SYN, so offset 1001 lands at index 0. Packets out
				// of range are skipped, and retransmissions overwrite the same bytes, with the
				// later copy in the list winning.
				long offA = p.seqOffset - seq_a_begin - 1;
				if (offA < 0 || offA + p.payload.length > bufA.length) {
					continue;
				}
				int off = (int) offA;
				System.arraycopy(p.payload, 0, bufA, off, p.payload.length);
				// Tracks the highest filled index so the replay stream stops there; unfilled gaps
				// stay as zero bytes.
				actualLengthA = Math.max(actualLengthA, off + p.payload.length);
			}
		}

		int actualLengthB = 0;
		for (TcpPacket p : serverPackets) {
			if (p.payload.length > 0) {
				long offB = p.seqOffset - seq_b_begin - 1;
				if (offB < 0 || offB + p.payload.length > bufB.length) {
					continue;
				}
				int off = (int) offB;
				System.arraycopy(p.payload, 0, bufB, off, p.payload.length);
				actualLengthB = Math.max(actualLengthB, off + p.payload.length);
			}
		}

		final AbstractProxyEngine engine = new HttpProxyEngine();
		engine.addListener(new BodyContent(session));
		// Counting streams report how many bytes have been consumed, which timeAt maps back to
		// sequence offsets.
		final CountingInputStream inputA = new CountingInputStream(new ByteArrayInputStream(bufA, 0, actualLengthA));
		final CountingInputStream inputB = new CountingInputStream(new ByteArrayInputStream(bufB, 0, actualLengthB));

		final HttpHeaderInputStream headerInputA = new HttpHeaderInputStream(inputA);
		final HttpHeaderInputStream headerInputB = new HttpHeaderInputStream(inputB);
		int transactionNum = 0;
		// Each pass of the loop replays one request and its response. An EOF while reading the
		// next request header ends reconstruction with success.
		while (true) {
			ProxyEvent event = new ProxyEvent(engine);
			try {
				// The next unread request byte has the sequence offset begin + 1 + position.
				Date requestStartTime = timeAt(clientPackets, seq_a_begin + 1 + inputA.getPosition());
				event.setStartTime(requestStartTime);
				event.setRequestBeginTime(requestStartTime);

				event.setClientAddress(key.srcAddress);
				event.setClientPort(key.srcPort);
				event.setKeptAlive(transactionNum > 0);
				event.setClientKeptAlive(transactionNum > 0);

				HttpFields headerA;
				try {
					headerA = headerInputA.readHeaders(true);
				} catch (EOFException eex) {
					// at end of input?
					return true;
				}
				engine.dispatchRequest(event);
				event.setRequestHeader(headerA);
				event.setMethod(headerA.getRequestMethod());
				event.setProtocolVersion(headerA.getRequestProtocolVersion());

				String resolvedURL = headerA.getRequestString();
				// When the request line is not a full URL, the Host header supplies the host and
				// port: host:8080 splits at the first colon. Without a Host header, the flow's
				// destination is used.
				try {
					URL u = UrlUtil.toURL(resolvedURL);
					event.setProtocol(u.getProtocol());
					event.setHost(u.getHost());
					event.setPort(u.getPort());
					event.setPath(u.getPath());
					event.setQuery(u.getQuery());
				} catch (MalformedURLException e) {
					event.setProtocol("http");
					event.setFile(resolvedURL);
					String host = headerA.getHost();
					if (host != null) {
						int pos = host.indexOf(':');
						if (pos != -1) {
							event.setHost(host.substring(0, pos));
							event.setPort(Integer.parseInt(host.substring(pos + 1)));
						} else {
							event.setHost(host);
							event.setPort(-1);
						}
					} else {
						event.setHost(key.dstAddress.getHostAddress());
						event.setPort(key.dstPort);
					}
				}
				// An unsupported protocol leaves the default port unset.
				try {
					event.setDefaultPort(HttpUtils.getDefaultPort(event.getProtocol()));
				} catch (HttpUtils.UnsupportedProtocolException e) { }

				engine.onRequestComplete(event);
				engine.onConnectionEstablished(event);
				engine.onRequestHeader(event);

				event.setRemoteAddress(key.dstAddress);
				event.setRemotePort(key.dstPort);

				// Responses are read from the captured server bytes, while anything the round trip
				// writes goes to null output streams.
				NullRemoteConnection remoteConnection = new NullRemoteConnection(headerInputB, new HttpRequestWriter(new NullOutputStream()));

				HttpRoundTrip roundTrip = new HttpRoundTrip(
						engine, event,
						headerInputA, new HttpRequestWriter(new NullOutputStream()), remoteConnection,
						false, true);

				roundTrip.sendRequest(headerA, false, false);
				// Without the +1 this is the offset of the last request byte consumed: a begin of
				// 1000 and a position of 200 give 1200.
				Date requestCompleteTime = timeAt(clientPackets, seq_a_begin + (int) inputA.getPosition());

				Date responseStartTime = timeAt(serverPackets, seq_b_begin + 1 + (int) inputB.getPosition());
				// A true result from relayResponse ends reconstruction.
				boolean rv = roundTrip.relayResponse(headerA, roundTrip.readResponseHeader(false), false, false, false);
				Date responseCompleteTime = timeAt(serverPackets, seq_b_begin + (int) inputB.getPosition());

				// set the packet capture timings on the event
				event.setStartTime(requestStartTime);
				event.setRequestBeginTime(requestStartTime);
				event.setRequestCompleteTime(requestCompleteTime);
				event.setResponseBeginTime(responseStartTime);
				event.setEndTime(responseCompleteTime);
				engine.onBlocked(event);

				if (rv) {
					return true;
				}
			} catch (IOException iex) {
				log.warn(iex.toString(), iex);
				event.setException(iex);
				try {
					engine.onComplete(event);
				} catch (ProxyException pex) { }
				break;
			} catch (ProxyException pex) {
				log.warn(pex.toString(), pex);
				event.setException(pex);
				try {
					engine.onComplete(event);
				} catch (ProxyException pex2) { }
				break;
			}

			transactionNum++;
		}

		return true;
	}

	/**
	 * Packets are added in capture order, and both sequence unwrapping and timeAt depend on that
	 * order.
	 */
	public final void addClientPacket(TcpPacket tcpPacket) {
		clientPackets.add(tcpPacket);
	}

	public final void addServerPacket(TcpPacket tcpPacket) {
		serverPackets.add(tcpPacket);
	}
}
