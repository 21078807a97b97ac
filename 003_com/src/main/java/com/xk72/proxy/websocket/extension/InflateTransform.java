/*
 * Inflates a compressed WebSocket payload only when given the final frame of a message; other
 * frames come back unchanged. The inflater, scratch buffer and output stream are reused across
 * calls, so one instance handles one frame stream at a time.
 */
package com.xk72.proxy.websocket.extension;

import com.xk72.proxy.websocket.FrameTransform;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflateTransform implements FrameTransform {

    private static byte[] DEFLATE_TRAILER = new byte[]{0x00, 0x00, (byte) 0xff, (byte) 0xff};

    private final boolean resetAfterUse;
    /**
     * true selects raw deflate data, with no zlib header or checksum.
     */
    private final Inflater inflater = new Inflater(true);
    private final byte[] buffer = new byte[1024];
    private ByteArrayOutputStream output = new ByteArrayOutputStream(1024);

    public InflateTransform(boolean resetAfterUse) {
        this.resetAfterUse = resetAfterUse;
    }

    @Override
    public final int clearRsv1(int b0) {
        return b0 & ~0x40;
    }

    @Override
    public final byte[] transform(boolean lastFrame, byte[] payload) {
        if (lastFrame) try {
            inflater.setInput(payload);

            int n;
            boolean haveTrailer = false;
            while ((n = inflater.inflate(buffer)) >= 0) {
                if (n != 0) {
                    output.write(buffer, 0, n);
                } else if (!haveTrailer && inflater.needsInput()) {
                    // When input runs out, the trailer bytes are fed once so the inflater can
                    // finish the message's last block.
                    inflater.setInput(DEFLATE_TRAILER);
                    haveTrailer = true;
                    continue;
                } else break;
            }

            if (resetAfterUse) {
                inflater.reset();
            }

            // toByteArray runs before the finally block clears output, so the returned array keeps
            // its bytes.
            return output.toByteArray();
        } catch (DataFormatException e) {
            throw new IllegalStateException(e);
        } finally {
            // A buffer grown past 8 KiB is replaced rather than reset, so one large message does
            // not keep a big array alive.
            if (output.size() > 8 * 1024) {
                output = new ByteArrayOutputStream();
            } else {
                output.reset();
            }
        }
        return payload;
    }
}
