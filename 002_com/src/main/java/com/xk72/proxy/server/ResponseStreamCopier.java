/*
 * A stream copier that reports each copied response chunk to the proxy server. It stores the given
 * size on the event, then passes the chunk's bytes and offset to the server's response-data hook.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.StreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ResponseStreamCopier extends StreamCopier {
	
	private final ProxyServer dispatcher;
	private final ProxyEvent event;
	
	public ResponseStreamCopier(InputStream input, OutputStream output, ProxyServer dispatcher, ProxyEvent context) {
		super(input, output);
		this.dispatcher = dispatcher;
		this.event = context;
	}
	
	@Override
	protected void onChunk(byte[] data, int offset, long size) {
		event.setResponseSize(size);
		try {
			dispatcher.onResponseData(event, data, offset);
		} catch (ProxyException e) {
			log.warn(e.toString(), e);
		}
	}

}
