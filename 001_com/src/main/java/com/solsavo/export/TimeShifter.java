package com.solsavo.export;

import com.solsavo.model.RecordedExchange;

import java.util.Date;

/**
 * Applies time shifts to exchanges.
 */
final class TimeShifter {

    /**
     * Offsets are in milliseconds, since they are added to or subtracted from Date.getTime(). Null
     * means that step is skipped.
     */
    private final Long startOffset;
    private final Long requestOffset;
    private final Long endOffset;

    /**
     * Creates a TimeShifter.
     *
     * @param startOffset   Offset for request start timestamp.  Can be {@code null}.
     * @param requestOffset Offset for request complete and response begin timestamps.  Can be {@code null}.
     * @param endOffset     Offset for response end timestamp.  Can be {@code null}.
     */
    TimeShifter(Long startOffset, Long requestOffset, Long endOffset) {
        this.startOffset = startOffset;
        this.requestOffset = requestOffset;
        this.endOffset = endOffset;
    }

    /**
     * Shift all timestamps for exchange.
     *
     * @param exchange Exchange to operate on.
     */
    public final void shift(RecordedExchange exchange) {
        // Shift timestamps from start of request.  This should always be done first since later operations will work
        // from a timestamp shifted with startOffset when only offsets are specified.
        if (startOffset != null && exchange.getRequestBeginTime() != null) {
            exchange.setRequestTime(new Date(exchange.getRequestBeginTime().getTime() + startOffset));
        }

        // Shift timestamps from end of request.
        if (requestOffset != null && exchange.getRequestCompleteTime() != null) {
            // Response begin is set both here and by the end offset below; when both offsets are
            // given, the end-based value wins.
            exchange.setResponseBeginTime(new Date(exchange.getRequestCompleteTime().getTime() + requestOffset));
        }

        // Shift timestamps from end of response.
        if (endOffset != null && exchange.getEndTime2() != null) {
            // With an end offset, times are rebuilt backwards from the end time. For example, end
            // 10000 with end offset 100 and request offset 200 gives response begin 9900 and
            // request time 9700.
            exchange.setResponseBeginTime(new Date(exchange.getEndTime2().getTime() - endOffset));

            // Shift start, request timestamps from end if request offset was also specified.
            if (requestOffset != null) {
                exchange.setRequestTime(new Date(exchange.getResponseBeginTime().getTime() - requestOffset));

                // Shift start timestamp if start offset was also specified.
                if (startOffset != null) {
                    exchange.setRequestBeginTime(new Date(exchange.getRequestCompleteTime().getTime() - startOffset));
                }
            }
        }
    }
}
