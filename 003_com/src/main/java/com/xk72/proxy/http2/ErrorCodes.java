/*
 * Turns an HTTP/2 error code into a readable label: the fourteen codes 0x0 through 0xd get their
 * registered name plus the hex value, as in "CANCEL (0x8)".
 */
package com.xk72.proxy.http2;

final class ErrorCodes {
	static String toName(int errorCode) {
		return switch (errorCode) {
			case 0x0 -> "NO_ERROR (0x0)";
			case 0x1 -> "PROTOCOL_ERROR (0x1)";
			case 0x2 -> "INTERNAL_ERROR (0x2)";
			case 0x3 -> "FLOW_CONTROL_ERROR (0x3)";
			case 0x4 -> "SETTINGS_TIMEOUT (0x4)";
			case 0x5 -> "STREAM_CLOSED (0x5)";
			case 0x6 -> "FRAME_SIZE_ERROR (0x6)";
			case 0x7 -> "REFUSED_STREAM (0x7)";
			case 0x8 -> "CANCEL (0x8)";
			case 0x9 -> "COMPRESSION_ERROR (0x9)";
			case 0xa -> "CONNECT_ERROR (0xa)";
			case 0xb -> "ENHANCE_YOUR_CALM (0xb)";
			case 0xc -> "INADEQUATE_SECURITY (0xc)";
			case 0xd -> "HTTP_1_1_REQUIRED (0xd)";
			// Any other code yields only its hex form, so 0x1f becomes "0x1f"; negative codes
			// print as eight hex digits because Integer.toHexString treats them as unsigned.
			default  -> "0x" + Integer.toHexString(errorCode);
		};
	}
}
