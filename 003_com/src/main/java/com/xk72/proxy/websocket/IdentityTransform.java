/*
 * No-op FrameTransform that returns the same payload array and header byte it receives, without
 * copying, whatever the lastFrame flag says.
 */
package com.xk72.proxy.websocket;

import org.eclipse.jdt.annotation.NonNull;

final class IdentityTransform implements FrameTransform {
    @Override
    public final byte @NonNull [] transform(boolean lastFrame, byte[] payload) {
        return payload;
    }

    @Override
    public final int clearRsv1(int b0) {
        return b0;
    }
}
