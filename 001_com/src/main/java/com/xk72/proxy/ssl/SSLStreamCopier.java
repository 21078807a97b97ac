/*
 * Copies a request stream like its superclass while feeding copied data to a record parser, whose
 * handshake recorder writes into the event. It then reports the copy to the superclass with the
 * bytes the parser counted as handshake subtracted.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxyEngine;
import com.xk72.proxy.server.RequestStreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

public final class SSLStreamCopier extends RequestStreamCopier {

	private final SSLRecordParser recordParser;

	public SSLStreamCopier(InputStream aInputStream, OutputStream aOutputStream, AbstractProxyEngine aProxyConnection, ProxyEvent aEvent) {
		super(aInputStream, aOutputStream, aProxyConnection, aEvent);

		recordParser = new SSLRecordParser(new ClientHandshakeRecorder(this, aEvent));
	}

	@Override
	protected final void onDataCopied(byte[] aBuffer, int aOffset, int aLength) {
		recordParser.feed(aBuffer, 0, aOffset);

		long handshakeBytes = recordParser.getHandshakeBytes();

		// The handshake count is cast to int and subtracted from the length, so 100 copied bytes
		// with 30 handshake bytes are reported as 70.
		super.onDataCopied(aBuffer, aOffset, (aLength - ((int) handshakeBytes)));
	}

}
