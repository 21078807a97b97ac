/*
 * A placeholder remote connection that only holds the given header reader and fields writer. It
 * never matches an event, does nothing on process, forward or flush, and reports itself as not
 * alive but active, reusable and with pending input.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;

public final class NullProxyEventHandler extends SocketRemoteConnection {

	public NullProxyEventHandler(final HttpHeaderInputStream reader, final FieldsWriter writer) {
		this.reader = reader;
		this.writer = writer;
	}

	@Override
	public final boolean isAlive() {
		return false;
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final boolean matches(final ProxyEvent event) {
		return false;
	}

	@Override
	public final void process(final ProxyEvent event) {
		return;
	}

	@Override
	public final void forward(final ProxyEvent event) {
		return;
	}

	@Override
	public final boolean isReusable() {
		return true;
	}

	@Override
	public final void flush() {
		return;
	}

	@Override
	public final boolean hasPendingInput() {
		return true;
	}
}
