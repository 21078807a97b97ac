/*
 * A proxy listener that, when a response arrives, stores a copy of the event's receiving buffer as
 * an event attribute under the validation task's response-body key.
 */
package com.solsavo.validator;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

/**
 * Captures the response body for a transaction.
 *
 */
final class ResponseBodyCapture extends ProxyAdapter {

    ResponseBodyCapture(ValidationTask validatorTask) {
        super();
        Objects.requireNonNull(validatorTask);
    }

    @Override
    public final void receivedResponse(ProxyEvent event) {
        final byte[] receivingBuffer = event.getReceivingBuffer();
        final int receivingBufferLength;
        // Copies only the reported length, so the stored array's length matches the body rather
        // than the whole buffer array.
        byte[] copy = new byte[receivingBufferLength = event.getReceivingBufferLength()];
        System.arraycopy(receivingBuffer, 0, copy, 0, receivingBufferLength);
        event
                .setAttribute(
                        ValidationTask.RESPONSE_BODY_ATTRIBUTE,
                        copy);
    }
}
