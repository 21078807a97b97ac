package com.xk72.proxy.http2;

/**
 * Parses frames of a particular type.
 */
interface FrameParser {
  /**
   * Parses the supplied bytes into a frame.
   *
   * @param endpoint
   *     HTTP/2 endpoint the frame was received on
   * @param header
   *     the frame bytes
   * @return the parsed frame
   */
  Frame parse(Http2Endpoint endpoint, byte[] header);
}
