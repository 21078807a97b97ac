/*
 * Holds one connection's client, server, request and response text fields plus its id and timing
 * numbers, with Lombok's @Data generating the accessors.
 */
package com.solsavo.export;

import lombok.Data;

@Data
public final class ConnectionRecord {
	private String clientConnected;
	private String clientProtocol;
	private String clientHost;
	private String clientAddress;
	private String serverHost;
	private String serverAddress;
	private String requestMethod;
	private String responseStatus;
	private String requestUrl;
	private String contentType;
	private long connectionId;
	private long startTime;
	private long endTime;
	private long duration;

	/**
	 * Replaces the generated string form with clientConnected alone.
	 */
	@Override
	public String toString() {
		return "clientConnected = " + clientConnected;
	}
}
