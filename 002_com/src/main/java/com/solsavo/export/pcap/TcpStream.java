/*
 * Keeps one TCP connection's packets split by direction and rebuilds each direction's byte stream
 * to replay HTTP request/response pairs into a Session2. All packets must be added through
 * addOutgoing/addIncoming before emitEvents runs, because emitEvents writes streamOffset on each
 * packet. emitEvents uses a separate SequenceTracker per direction to map sequence numbers to
 * 64-bit offsets and records the SYN offset and the furthest payload end. It then copies payloads
 * into per-direction buffers at those offsets, so retransmitted or reordered segments land in
 * place. Finally it parses the buffers one exchange per loop iteration through the proxy's HTTP
 * classes, timing each step by the packets that carried the bytes reached.
 */
package com.solsavo.export.pcap;

import com.solsavo.model.Session2;
import com.solsavo.model.SessionRef;
import com.xk72.io.ReadTimer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ServerConnection;
import com.xk72.proxy.event.EventDispatcher;
import com.xk72.proxy.http.HttpEventDispatcher;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.Protocol;
import com.xk72.proxy.http.RequestExchange;
import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;
import com.xk72.proxy.io.NullOutput;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TcpStream {
	private static final Logger log = LoggerFactory.getLogger("com.solsavo.export.pcap.TCPStream");

	@Getter
	private final ActionOwner key;
	private final List<PcapPacket> outgoing = new ArrayList<>();
	private final List<PcapPacket> incoming = new ArrayList<>();

	TcpStream(ActionOwner key) {
		this.key = key;
	}

	/**
	 * Finds the first packet, in capture order, whose payload ends past targetOffset and returns
	 * its timestamp; only the end is tested. For example, with payloads at 100–150 and 150–200,
	 * target 160 picks the second packet.
	 */
	private static Date dateAtOffset(List<PcapPacket> packets, long targetOffset) {
		var packet = packets.stream()
				.filter(p -> p.streamOffset + p.payload.length > targetOffset)
				.findFirst()
				.orElse(null);
		if (packet != null) {
			return new Date(packet.timestamp);
		} else {
			return null;
		}
	}

	@SuppressWarnings({
			"resource",
			"RedundantSuppression",
			"ExtractMethodRecommender",
			"RedundantArrayClassLiteral"
	})
	public final boolean emitEvents(Session2 session) {
		boolean debug = log.isDebugEnabled();

		boolean outgoingSYN = false;
		boolean incomingSYN = false;

		Long outgoingMinimum = null;
		Long incomingMinimum = null;
		Long outgoingMaximum = null;
		Long incomingMaximum = null;

		// Each direction has its own sequence space, so each gets a fresh tracker.
		var rangeTracker = new SequenceTracker();
		for (var packet : this.outgoing) {
			long offset = rangeTracker.extendSequence(packet.sequenceNumber);
			packet.streamOffset = offset;

			if (packet.syn) {
				if (debug) {
					log.debug("Out #{} SYN", packet.sequenceNumber);
				}
				outgoingSYN = true;
				// The minimum is the SYN's offset; if several SYNs appear, the last one seen wins.
				outgoingMinimum = offset;
			}

			if (packet.payload != null) {
				if (debug) {
					log.debug("Out #{} payload {}", packet.sequenceNumber, packet.payload.length);
				}
				// Zero-length payloads such as bare ACKs also count here, extending the maximum to
				// their own offset.
				if (outgoingMaximum == null || offset + packet.payload.length > outgoingMaximum) {
					outgoingMaximum = offset + packet.payload.length;
				}
			}
		}

		rangeTracker = new SequenceTracker();
		for (var packet : this.incoming) {
			long offset = rangeTracker.extendSequence(packet.sequenceNumber);
			packet.streamOffset = offset;

			if (packet.syn) {
				if (debug) {
					log.debug("In #{} SYN", packet.sequenceNumber);
				}
				incomingSYN = true;
				incomingMinimum = offset;
			}

			if (packet.payload != null) {
				if (debug) {
					log.debug("In #{} payload {}", packet.sequenceNumber, packet.payload.length);
				}
				if (incomingMaximum == null || offset + packet.payload.length > incomingMaximum) {
					incomingMaximum = offset + packet.payload.length;
				}
			}
		}

		// No events are emitted when either side's SYN was not captured, for example when the
		// capture began mid-connection, or when a direction has no packets.
		if (!outgoingSYN || !incomingSYN || outgoingMaximum == null || incomingMaximum == null) {
			return false;
		}

		if (debug) {
			log.debug("Out range: #{} -> #{}", outgoingMinimum, outgoingMaximum);
			log.debug("In range: #{} -> #{}", incomingMinimum, incomingMaximum);
		}

		// Calculate out/in buffer sizes
		int outgoingLength = (int) (outgoingMaximum - outgoingMinimum);
		int incomingLength = (int) (incomingMaximum - incomingMinimum);

		if (debug) {
			log.debug("Out length estimate: {}", outgoingLength);
			log.debug("In length estimate: {}", incomingLength);
		}

		var outgoingBuffer = new byte[outgoingLength];
		var incomingBuffer = new byte[incomingLength];

		int outgoingBufferLength = 0;
		for (var packet : this.outgoing) {
			var payload = packet.payload;
			if (payload.length > 0) {
				// Each direction has its own sequence number space, so we're safe
				// to subtract the smallest packet's sequence number from each packet.
				// Subtract one more to skip the sequence number taken by the SYN
				// (data carried on the SYN itself starts right after that sequence number)
				int relativePosition = (int) (packet.streamOffset - outgoingMinimum - (packet.syn ? 0 : 1));
				// Overlapping retransmissions simply overwrite the same bytes.
				System.arraycopy(payload, 0, outgoingBuffer, relativePosition, payload.length);

				// The highest byte actually written, not the buffer size, bounds what the parsers
				// see, so the spare byte is never read.
				outgoingBufferLength = Math.max(outgoingBufferLength, relativePosition + payload.length);
			}
		}

		int incomingBufferLength = 0;
		for (var packet : this.incoming) {
			var payload = packet.payload;
			if (payload.length > 0) {
				int relativePosition = (int) (packet.streamOffset - incomingMinimum - (packet.syn ? 0 : 1));
				System.arraycopy(payload, 0, incomingBuffer, relativePosition, payload.length);
				incomingBufferLength = Math.max(incomingBufferLength, relativePosition + payload.length);
			}
		}

		EventDispatcher delegator = new HttpEventDispatcher();
		delegator.addListener(new SessionRef(session));

		// The ReadTimer position tracks how far parsing has got, and the outgoing stream supplies
		// requests while the incoming one supplies responses.
		var outStream = new ReadTimer(new ByteArrayInputStream(outgoingBuffer, 0, outgoingBufferLength));
		var inStream = new ReadTimer(new ByteArrayInputStream(incomingBuffer, 0, incomingBufferLength));

		var outputStream = new FrameInput(outStream);
		var inputStream = new FrameInput(inStream);

		int loopCount = 0;
		while (true) {
			ProxyEvent event = new ProxyEvent(delegator);
			try {
				// outStream.getPosition() is the (relative) offset at which the next header will begin
				String host;

				// The 'time stamp' on any activity is the time at which the relevant parts packet was received.
				// We imply any time stamp which doesn't relate directly to something visible in the packet data itself,
				// based on when we got to that stream position

				var requestTime = dateAtOffset(this.outgoing, outgoingMinimum + outStream.getPosition());
				event.setStartTime(requestTime);
				event.setRequestBeginTime(requestTime);

				event.setClientAddress(this.key.sourceAddress);
				event.setClientPort(this.key.sourcePort);

				// Every exchange after the first reuses the same connection.
				event.setKeptAlive(loopCount > 0);
				event.setClientKeptAlive(loopCount > 0);

				HttpFields requestHeader;
				try {
					requestHeader = outputStream.readHeader(true);
				} catch (EOFException e) {
					// Running out of request bytes at a header boundary is the normal end of the
					// stream.
					return true;
				}
				delegator.beginRequest(event);

				event.setRequestHeader(requestHeader);
				event.setMethod(requestHeader.getRequestMethod());
				event.setProtocolVersion(requestHeader.getRequestProtocolVersion());

				// Try to parse the request string
				String request = requestHeader.getRequestString();
				try {
					URL url = UrlUtil.parse(request);
					event.setProtocol(url.getProtocol());
					event.setHost(url.getHost());
					event.setPort(url.getPort());
					event.setPath(url.getPath());
					event.setQuery(url.getQuery());
				} catch (MalformedURLException e) {
					// Reconstruct URL from Host header
					event.setProtocol("http"); // default
					event.setFile(request);

					host = requestHeader.getHost();
					if (host != null) {
						int index = host.lastIndexOf(':');
						if (index != -1 && index > host.lastIndexOf(']')) {
							event.setHost(host.substring(0, index));
							try {
								event.setPort(Integer.parseInt(host.substring(index + 1)));
							} catch (NumberFormatException nfe) {
								event.setPort(-1);
							}
						} else {
							event.setHost(host);
							event.setPort(-1);
						}
					} else {
						event.setHost(this.key.destinationAddress.getHostAddress());
						event.setPort(this.key.destinationPort);
					}
				}
				// The protocol is applied only when the scheme is one Protocol recognises.
				Protocol.fromScheme(event.getProtocol()).ifPresent(event::applyProtocol);

				delegator.requestReady(event);

				delegator.connecting(event);

				delegator.connected(event);

				event.setRemoteAddress(this.key.destinationAddress);
				event.setRemotePort(this.key.destinationPort);

				// Headers are written to NullOutput, so forwarding parses both sides without
				// sending anything; the response is read from the incoming stream.
				var responseBody = new ServerConnection(inputStream, new HttpHeaderWriter(new NullOutput()));

				var requestExchange = new RequestExchange(
						delegator, event,
						outputStream, new HttpHeaderWriter(new NullOutput()), responseBody,
						false, true
				);
				requestExchange.forwardRequest(requestHeader, false, false);

				long offset;
				// After forwarding, the position is one past the request's last byte, so
				// subtracting 1 finds the packet that carried that byte.
				offset = outgoingMinimum + (int) outStream.getPosition() - 1;
				var requestCompleteTime = dateAtOffset(this.outgoing, offset);

				// No subtraction here, because the position points at the first response byte.
				offset = incomingMinimum + (int) inStream.getPosition();
				var responseBeginTime = dateAtOffset(this.incoming, offset);

				// The returned flag is true when the response closes the connection, which ends
				// the loop.
				boolean willCloseConnection = requestExchange.forwardResponse(requestHeader,
						requestExchange.readResponseHeader(false), false, false, false);

				offset = incomingMinimum + (int) inStream.getPosition() - 1;
				var responseEndTime = dateAtOffset(this.incoming, offset);

				event.setStartTime(requestTime);
				event.setRequestBeginTime(requestTime);
				event.setRequestCompleteTime(requestCompleteTime);
				event.setResponseBeginTime(responseBeginTime);
				event.setEndTime(responseEndTime);

				delegator.completed(event);

				if (willCloseConnection) {
					return true;
				}
			} catch (IOException e) {
				log.warn(e.toString(), e);
				event.setException(e);
				try {
					delegator.failed(event);
				} catch (ProxyException e1) {
					// the stream ends here either way
				}
				return true;
			} catch (ProxyException e) {
				log.warn(e.toString(), e);
				event.setException(e);
				try {
					delegator.failed(event);
				} catch (ProxyException e1) {
					// the stream ends here either way
				}
				return true;
			}

			// The count of finished exchanges drives the keep-alive flags above.
			loopCount++;
		}
	}

	/**
	 * Packets are kept in capture order, and dateAtOffset relies on that order.
	 */
	public final void addOutgoing(PcapPacket packet) {
		this.outgoing.add(packet);
	}

	public final void addIncoming(PcapPacket packet) {
		this.incoming.add(packet);
	}
}
