/*
 * Maps an HTTP/2 error code to its registered name followed by the code in hex, for example 8
 * gives "CANCEL (0x8)".
 */
package com.xk72.proxy.http2;

/** Names of the HTTP/2 error codes. */
final class Http2ErrorNames {
    static String errorName(int code) {
        switch (code) {
            case 0: return "NO_ERROR (0x0)";
            case 1: return "PROTOCOL_ERROR (0x1)";
            case 2: return "INTERNAL_ERROR (0x2)";
            case 3: return "FLOW_CONTROL_ERROR (0x3)";
            case 4: return "SETTINGS_TIMEOUT (0x4)";
            case 5: return "STREAM_CLOSED (0x5)";
            case 6: return "FRAME_SIZE_ERROR (0x6)";
            case 7: return "REFUSED_STREAM (0x7)";
            case 8: return "CANCEL (0x8)";
            case 9: return "COMPRESSION_ERROR (0x9)";
            case 10: return "CONNECT_ERROR (0xa)";
            case 11: return "ENHANCE_YOUR_CALM (0xb)";
            case 12: return "INADEQUATE_SECURITY (0xc)";
            case 13: return "HTTP_1_1_REQUIRED (0xd)";
            // Codes outside 0 to 13 come back as bare hex, so 31 gives "0x1f" and -1 gives
            // "0xffffffff".
            default: return "0x" + Integer.toHexString(code);
        }
    }
}
