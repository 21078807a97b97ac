/*
 * A Socket subclass that can be returned to an unconnected state and used again, by reaching
 * private members of java.net.Socket through reflection. The static block looks up those members
 * once. If any lookup or setAccessible call fails, the failure is swallowed and reset stays
 * unavailable for every instance.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;

public class ResettableSocket extends Socket {

	private static Method setImplMethod;
	private static Field createdField;
	private static Field boundField;
	private static Field connectedField;
	private static Field closedField;

	private static boolean resetAvailable = false;

	static {
		try {
			setImplMethod = Socket.class.getDeclaredMethod("setImpl");
			setImplMethod.setAccessible(true);
			createdField = Socket.class.getDeclaredField("created");
			createdField.setAccessible(true);
			boundField = Socket.class.getDeclaredField("bound");
			boundField.setAccessible(true);
			connectedField = Socket.class.getDeclaredField("connected");
			connectedField.setAccessible(true);
			closedField = Socket.class.getDeclaredField("closed");
			closedField.setAccessible(true);
			resetAvailable = true;
		} catch (final Throwable t) {
		}
	}

	protected static boolean isResetAvailable() {
		return resetAvailable;
	}

	/**
	 * Closes the socket and ignores any error, sets the bound, created, connected and closed flags
	 * to false, then invokes the private setImpl. Callers should check isResetAvailable first;
	 * otherwise this throws IllegalStateException. Reflection failures are wrapped in an
	 * IOException.
	 */
	protected final void reset() throws IOException {
		if (!resetAvailable) {
			throw new IllegalStateException("Cannot reset socket");
		}
		try {
			close();
		} catch (final Throwable t) {
		}
		try {
			boundField.set(this, Boolean.FALSE);
			createdField.set(this, Boolean.FALSE);
			connectedField.set(this, Boolean.FALSE);
			closedField.set(this, Boolean.FALSE);
			setImplMethod.invoke(this);
		} catch (final Throwable t) {
			throw new IOException("Failed to reset socket", t);
		}
	}
}
