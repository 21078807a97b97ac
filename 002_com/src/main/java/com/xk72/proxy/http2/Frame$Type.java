/*
 * Maps HTTP/2 frame type bytes to constants whose ordinals equal their type codes, with UNKNOWN
 * for any other byte.
 */
package com.xk72.proxy.http2;

public enum Frame$Type {
    DATA((byte) 0x0), HEADERS((byte) 0x1), PRIORITY((byte) 0x2), RST_STREAM((byte) 0x3), SETTINGS(
      (byte) 0x4), PUSH_PROMISE((byte) 0x5), PING((byte) 0x6), GOAWAY((byte) 0x7), WINDOW_UPDATE(
      (byte) 0x8), CONTINUATION((byte) 0x9), UNKNOWN((byte) (0xff));

    private final byte type;

    Frame$Type(byte type) {
        this.type = type;
    }

    public byte getType() {
        return this.type;
    }

    public static Frame$Type fromByte(byte b) {
        // Bytes 0 to 9 index values() directly, so 0x4 gives SETTINGS; 0x0a and above, including
        // 0xff, give UNKNOWN.
        int i = (((int) b) & 0xff);
        return i < (Frame$Type.values().length - 1) ? Frame$Type.values()[i]
          : UNKNOWN;
    }
}
