package com.solsavo.export;

import lombok.Setter;
import lombok.ToString;

/**
 * The SessionTimers element of a .saz metadata entry: the moments as the archive writes them, and
 * the DNS, connect and handshake durations in milliseconds (0 when not recorded).
 */
@Setter
@ToString
final class SessionTimers {
	private String clientConnected;
	private String clientBeginRequest;
	private String clientDoneRequest;
	private long gatewayTime;
	private long dnsTime;
	private long tcpConnectTime;
	private long httpsHandshakeTime;
	private String serverConnected;
	private String fiddlerBeginRequest;
	private String serverGotRequest;
	private String serverBeginResponse;
	private String serverDoneResponse;
	private String clientBeginResponse;
	private String clientDoneResponse;

	final String getStartTime() {
		return clientBeginRequest;
	}

	final String getRequestCompleteTime() {
		return clientDoneRequest;
	}

	final String getResponseBeginTime() {
		return serverBeginResponse;
	}

	final String getEndTime() {
		return clientDoneResponse;
	}

	final long getDnsDuration() {
		return dnsTime;
	}

	final long getConnectDuration() {
		return tcpConnectTime;
	}

	final long getSslDuration() {
		return httpsHandshakeTime;
	}
}
