/*
 * Rewrites a frame payload and its first header byte; IDENTITY leaves both unchanged.
 */
package com.xk72.proxy.websocket;

import org.eclipse.jdt.annotation.NonNull;

public interface FrameTransform {
    IdentityTransform IDENTITY = new IdentityTransform();

    byte @NonNull [] transform(boolean lastFrame, byte[] payload);

    int clearRsv1(int b0);
}
