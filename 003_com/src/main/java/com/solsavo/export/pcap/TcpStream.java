/*
 * Rebuilds the two byte streams of one captured TCP connection and replays them through the HTTP
 * proxy classes to recover request/response exchanges. addOutgoing and addIncoming queue packets
 * per direction. reassemble then unwraps each packet's sequence number into streamOffset and
 * copies payloads into one buffer per side at their offset past the SYN. It then loops, reading a
 * request from the client buffer and a response from the server buffer. Each exchange's times come
 * from mapping consumed byte positions back to packet capture times with timeAt, which depends on
 * the offsets set earlier in reassemble.
 */
package com.solsavo.export.pcap;

import com.solsavo.model.SessionTreeSource;
import com.solsavo.model.Session2;
import com.xk72.proxy.NullProxyEventHandler;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.http.HttpConnectionFactory;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;
import com.xk72.proxy.http.RequestExchange;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.IoStreamFactory;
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

/**
 * Analyses traffic according to the assumptions of the HTTP protocol, in order to find requests and responses
 */
@Slf4j(topic = "com.solsavo.export.pcap.TCPStream")
final class TcpStream {

    @Getter
    private final ConnectionKey key;
    /**
     * Packets are kept in capture order, and the client side is the direction of the first packet
     * seen; reassemble and timeAt both walk these lists in that order.
     */
    private final List<TcpPacket> clientPackets = new ArrayList<>();
    private final List<TcpPacket> serverPackets = new ArrayList<>();

    TcpStream(ConnectionKey key) {
        this.key = key;
    }

    /**
     * Returns the capture time of the first packet, in list order, whose data ends beyond t, or
     * null if none does. For packets at offsets 1001 (100 bytes) and 1101 (50 bytes), a t of 1150
     * skips the first, whose data ends at 1101, and picks the second.
     */
    private static Date timeAt(List<TcpPacket> packets, long time) {
        long t = time;
        TcpPacket packet = null;
        for (TcpPacket p : packets) {
            if (p.payload.length > 0 && p.streamOffset + p.payload.length > t) {
                packet = p;
                break;
            }
        }
        if (packet != null) {
            return new Date(packet.timestampMillis);
        } else {
            return null;
        }
    }

    /**
     * Returns false without touching the session unless both directions had a SYN and at least one
     * packet with a payload array; otherwise it returns true, even when an exchange fails.
     */
    public final boolean reassemble(Session2 session) {
        Long outSynSeq = null, inSynSeq = null, outEnd = null, inEnd = null;
        boolean gotOutSyn = false;
        boolean gotInSyn = false;

        boolean log2 = log.isDebugEnabled();

        SequenceUnwrapper outSequenceUnwrapper = new SequenceUnwrapper();
        // First pass: unwraps sequence numbers into streamOffset and records the latest SYN and
        // the furthest data end.
        for (TcpPacket packet : clientPackets) {
            long seq = outSequenceUnwrapper.extendSequence(packet.seq);
            packet.streamOffset = seq;
            if (packet.syn) {
                if (log2) {
                    log.debug("Out #{} SYN", packet.seq);
                }
                gotOutSyn = true;
                outSynSeq = seq;
            }
            if (packet.payload != null) {
                if (log2) {
                    log.debug("Out #{} payload {}", packet.seq, packet.payload.length);
                }
                if (outEnd == null || (seq + packet.payload.length > outEnd)) {
                    outEnd = seq + packet.payload.length;
                }
            }
        }
        SequenceUnwrapper inSequenceUnwrapper = new SequenceUnwrapper();
        for (TcpPacket packet : serverPackets) {
            long seq = inSequenceUnwrapper.extendSequence(packet.seq);
            packet.streamOffset = seq;
            if (packet.syn) {
                if (log2) {
                    log.debug("In #{} SYN", packet.seq);
                }
                gotInSyn = true;
                inSynSeq = seq;
            }
            if (packet.payload != null) {
                if (log2) {
                    log.debug("In #{} payload {}", packet.seq, packet.payload.length);
                }
                if (inEnd == null || (seq + packet.payload.length > inEnd)) {
                    inEnd = seq + packet.payload.length;
                }
            }
        }
        if (!gotOutSyn || !gotInSyn || outEnd == null || inEnd == null) {
            return false;
        }
        if (log2) {
            log.debug("Out range: #{} -> #{}", outSynSeq, outEnd);
            log.debug("In range: #{} -> #{}", inSynSeq, inEnd);
        }

        // Buffer sizes span from the SYN to the furthest data end: a SYN at 1000 and 300 bytes at
        // 1001 give an outEnd of 1301 and a length of 301.
        int outMaxLength = (int)(outEnd - outSynSeq);
        int inMaxLength = (int)(inEnd - inSynSeq);
        if (log2) {
            log.debug("Out length estimate: {}", outMaxLength);
            log.debug("In length estimate: {}", inMaxLength);
        }

        byte[] outBuffer = new byte[outMaxLength];
        byte[] inBuffer = new byte[inMaxLength];

        int outMaxUsed = 0, inMaxUsed = 0;
        for (TcpPacket packet : clientPackets) {
            int end;
            if (packet.payload.length > 0) {
                // Data starts one past the SYN's sequence number, so a non-SYN packet at 1001 with
                // a SYN at 1000 lands at position 0; a payload carried on that SYN also lands at
                // 0. Overlapping retransmissions overwrite the same bytes.
                int pos = (int)(packet.streamOffset - outSynSeq - (packet.syn ? 0 : 1));
                System.arraycopy(packet.payload, 0, outBuffer, pos, packet.payload.length);
                end = pos + packet.payload.length;
                // Only bytes up to the furthest copied end are later exposed to the parsers.
                outMaxUsed = Math.max(outMaxUsed, end);
            }
        }
        for (TcpPacket packet : serverPackets) {
            int end;
            if (packet.payload.length > 0) {
                int pos = (int)(packet.streamOffset - inSynSeq - (packet.syn ? 0 : 1));
                System.arraycopy(packet.payload, 0, inBuffer, pos, packet.payload.length);
                end = pos + packet.payload.length;
                inMaxUsed = Math.max(inMaxUsed, end);
            }
        }

        // The factory's onStart, onConnect and other listener calls below go to a
        // SessionTreeSource built on the target session.
        AbstractProxy proxyConnectionFactory = new HttpConnectionFactory();
        SessionTreeSource sessionTreeSource = new SessionTreeSource(session);
        proxyConnectionFactory.addListener(sessionTreeSource);

        // What is read of each side so far is its length less what the stream has left, read ahead included;
        // the byte at position n has the sequence number synSeq + 1 + n.
        HttpHeaderInputStream outHeaderInputStream = new HttpHeaderInputStream(new ByteArrayInputStream(outBuffer, 0, outMaxUsed));
        HttpHeaderInputStream inHeaderInputStream = new HttpHeaderInputStream(new ByteArrayInputStream(inBuffer, 0, inMaxUsed));

        // Each pass handles one request and its response; kept counts the earlier passes, so every
        // request after the first is flagged as kept alive.
        for (int kept = 0; true; ++kept) {
            ProxyEvent event = new ProxyEvent(proxyConnectionFactory);
            try {
                // This is the sequence number of the next unread client byte: with a SYN at 1000,
                // 300 bytes used and 300 still available, it is 1001, the first data packet's
                // time.
                Date start = timeAt(clientPackets, outSynSeq + 1 + outMaxUsed - outHeaderInputStream.available());
                event.setStartTime(start);
                event.setRequestBeginTime(start);
                event.setClientAddress(key.srcAddress);
                event.setClientPort(key.srcPort);
                event.setKeptAlive(kept > 0);
                event.setClientKeptAlive(kept > 0);

                HttpFields requestHeader;
                try {
                    requestHeader = outHeaderInputStream.readHeaders(true);
                } catch (Exception e) {
                    // readHeaders throws its IOExceptions undeclared; the end of the capture ends
                    // the loop.
                    if (e instanceof EOFException) {
                        break;
                    }
                    throw e;
                }
                // Listener calls start only after the headers were read, so reaching the end of
                // the capture adds no empty event.
                proxyConnectionFactory.onStart(event);
                event.setRequestHeader(requestHeader);
                event.setRequestHeaderSize((int) requestHeader.getRawSize());
                event.setMethod(requestHeader.getRequestMethod());
                event.setProtocolVersion(requestHeader.getRequestProtocolVersion());

                String path = requestHeader.getRequestString();
                try {
                    // When UrlUtil.newUrl accepts the request string, it supplies protocol, host,
                    // port, path and query directly; otherwise the catch derives them.
                    URL url = UrlUtil.newUrl(path);
                    event.setProtocol(url.getProtocol());
                    event.setHost(url.getHost());
                    event.setPort(url.getPort());
                    event.setPath(url.getPath());
                    event.setQuery(url.getQuery());
                } catch (MalformedURLException e) {
                    event.setProtocol("http");
                    event.setFile(path);
                    String host = requestHeader.getHost();
                    if (host != null) {
                        // Splits a port off the Host header only when the last colon follows any
                        // closing bracket: [::1]:8080 gives host [::1] and port 8080, [::1] keeps
                        // the whole value with port -1, and a non-numeric port also gives -1.
                        int p = host.lastIndexOf(':');
                        if (p != -1 && p > host.lastIndexOf(']')) {
                            event.setHost(host.substring(0, p));
                            try {
                                event.setPort(Integer.parseInt(host.substring(p + 1)));
                            } catch (NumberFormatException e1) {
                                event.setPort(-1);
                            }
                        } else {
                            event.setHost(host);
                            event.setPort(-1);
                        }
                    } else {
                        // Without a Host header, the captured server address and port are used.
                        event.setHost(key.dstAddress.getHostAddress());
                        event.setPort(key.dstPort);
                    }
                }
                try {
                    // An unsupported protocol leaves the default port unset.
                    event.setDefaultPort(HttpUtils.defaultPort(event.getProtocol()));
                } catch (UnsupportedProtocolException e1) {
                    // ignore
                }

                proxyConnectionFactory.onConnect(event);
                proxyConnectionFactory.onRequestComplete(event);
                proxyConnectionFactory.onResponseStart(event);

                // send data along
                event.setRemoteAddress(key.dstAddress);
                event.setRemotePort(key.dstPort);

                // The server side's reassembled stream goes to the handler, and the client side
                // goes to the exchange together with the request header just read.
                NullProxyEventHandler addressTranslatingHandler =
                                                                    new NullProxyEventHandler(inHeaderInputStream, new FieldsWriter(new IoStreamFactory()));
                RequestExchange ex =
                                                                    new RequestExchange(
                                                                                        proxyConnectionFactory,
                                                                                        event,
                                                                                        outHeaderInputStream,
                                                                                        new FieldsWriter(new IoStreamFactory()),
                                                                                        addressTranslatingHandler,
                                                                                        false,
                                                                                        true);
                ex.sendRequest(requestHeader, false, false);

                // There is no +1 here, so this is the sequence number of the last client byte the
                // request consumed.
                Date requestComplete = timeAt(clientPackets, outSynSeq + outMaxUsed - outHeaderInputStream.available());

                // Taken before the response is read, so it points at the first unread server byte.
                Date responseStart = timeAt(serverPackets, inSynSeq + 1 + inMaxUsed - inHeaderInputStream.available());
                boolean lastResponse =
                                     ex.writeResponse(
                                            requestHeader,
                                            ex.readResponse(true),
                                            false,
                                            false,
                                            false);
                // As with requestComplete, this is the last server byte consumed.
                Date responseComplete = timeAt(serverPackets, inSynSeq + inMaxUsed - inHeaderInputStream.available());
                // All five times are set once both sides have been consumed.
                event.setStartTime(start);
                event.setRequestBeginTime(start);
                event.setRequestCompleteTime(requestComplete);
                event.setResponseBeginTime(responseStart);
                event.setEndTime(responseComplete);
                proxyConnectionFactory.onFailure(event);

                // writeResponse's result ends the loop after this response.
                if (lastResponse) {
                    break;
                }
            } catch (IOException e) {
                log.warn(e.toString(), e);
                event.setException(e);
                proxyConnectionFactory.onBlock(event);
                break;
            }

        }

        return true;
    }

    public final void addOutgoing(TcpPacket packet) {
        clientPackets.add(packet);
    }

    public final void addIncoming(TcpPacket packet) {
        serverPackets.add(packet);
    }

}
