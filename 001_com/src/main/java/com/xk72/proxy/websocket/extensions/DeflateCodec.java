/*
 * Inflates payloads the caller flags and clears the 0x40 bit from the reserved mask; unflagged
 * payloads pass through unchanged. One Inflater and one output buffer are reused across calls.
 */
package com.xk72.proxy.websocket.extensions;

import com.xk72.proxy.websocket.WebSocketExtension;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Create independent copies of this for each direction.
 * Not thread safe; caller must protect.
 */
public final class DeflateCodec implements WebSocketExtension {

  private static byte[] EMPTY_DEFLATE_BLOCK = new byte[]{0, 0, -1, -1};

  private final boolean noContextTakeover;
  private final Inflater inflater = new Inflater(true); // "noWrap"
  private final byte[] buffer = new byte[1024];
  private ByteArrayOutputStream output = new ByteArrayOutputStream(1024);

  public DeflateCodec(boolean noContextTakeover) {
    this.noContextTakeover = noContextTakeover;
  }

  @Override
  public final int transformRsv(int rsvMask) {
    return rsvMask & ~0x40; // clear the 0x40 reserved bit
  }

  @Override
  public final byte[] transformPayload(boolean rsv3, byte[] payload) {
    if (rsv3) {
      try {
        inflater.setInput(payload);
        boolean supplementedInput = false;
        int read;
        // Inflates in 1024-byte chunks; inflate never returns a negative count, so the loop ends
        // only via the break, after feeding EMPTY_DEFLATE_BLOCK at most once when output stalls
        // while input is still needed.
        while ((read = inflater.inflate(buffer)) >= 0) {
          if (read == 0) {
            if (supplementedInput || !inflater.needsInput()) break;
            inflater.setInput(EMPTY_DEFLATE_BLOCK);
            supplementedInput = true;
          } else {
            output.write(buffer, 0, read);
          }
        }
        // Without this reset the inflater keeps its history, so later messages may refer back to
        // earlier ones.
        if (noContextTakeover) {
          inflater.reset();
        }
        return output.toByteArray();
      } catch (DataFormatException dfe) {
        throw new IllegalStateException(dfe);
      } finally {
        if (output.size() > 8192) {
          output = new ByteArrayOutputStream();
        } else {
          output.reset();
        }
      }
    }
    return payload;
  }

}
