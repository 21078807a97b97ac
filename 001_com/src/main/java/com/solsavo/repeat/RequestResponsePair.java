/*
 * Request and response pipes of one HTTP/2 stream, stored by stream id in Http2ClientConnection's
 * streams map.
 */
package com.solsavo.repeat;

import com.xk72.proxy.http2.Http2Pipe;

import lombok.Getter;

@Getter final class RequestResponsePair {

    private final Http2Pipe request;
    private final Http2Pipe response;

    RequestResponsePair(Http2Pipe request, Http2Pipe response) {
        this.request = request;
        this.response = response;
    }

}
