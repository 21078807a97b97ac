/*
 * Socket subclass that can return itself to an unconnected state, so the same object can be bound
 * and connected again. A static initializer looks up private members of java.net.Socket by
 * reflection once per class load. If any lookup or setAccessible call fails, reset support stays
 * off, and callers must check isResetSupported before calling reset.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;

public class ResettableSocket extends Socket {
    private static boolean resetSupported = false;
    private static Method setImplMethod;
    private static Field createdField;
    private static Field boundField;
    private static Field connectedField;
    private static Field closedField;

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

            // Set last, so it is true only when every member was found and made accessible.
            resetSupported = true;
        } catch (Throwable ignored) {
        }
    }

    protected static boolean isResetSupported() {
        return resetSupported;
    }

    // Clears the socket's private state via reflection so it can be bound and connected again.
    protected final void reset() throws IOException {
        if (!resetSupported) {
            // Unchecked, so retry code that catches only IOException would not absorb it; callers
            // check isResetSupported first.
            throw new IllegalStateException("Cannot reset socket");
        }

        try {
            // Close failures are ignored because the state flags are cleared next regardless.
            close();
        } catch (Throwable ignored) {
        }

        try {
            boundField.set(this, false);
            createdField.set(this, false);
            connectedField.set(this, false);
            closedField.set(this, false);

            // Runs after the flags are cleared; any reflective failure surfaces as an IOException,
            // which InterfaceBindingSocket's retry attempts catch.
            setImplMethod.invoke(this);

        } catch (Throwable t) {
            throw new IOException("Failed to reset socket", t);
        }
    }
}
