/*
 * Derives durations in milliseconds, and per-second rates, for a transaction record from its
 * timestamps. getEndTime supplies the end point and treats a transaction that is still in progress
 * as ending now. The duration methods subtract timestamps and return the caller's default when a
 * needed timestamp is missing. The rate methods ask for a duration with a null default and return
 * null when it is missing; otherwise they scale a count to a per-second figure.
 */
package com.solsavo.model;

import com.xk72.proxy.ProxyEventStatus;

import java.util.Date;

public final class TransactionTimings {

    /**
     * Total time is end minus start, less overhead; for example, start 1000, end 1600 and overhead
     * 50 give 550. Overhead counts as 0 when the request-begin time is missing.
     */
    public static Long getTotalTime(TransactionRecord transaction, Long defaultValue) {
        Date endTime = getEndTime(transaction);
        if (transaction.getStartTime() == null || endTime == null) {
            return defaultValue;
        }
        return endTime.getTime() - transaction.getStartTime().getTime()
                - getOverheadTime(transaction, 0L);
    }

    public static Long getResponseTime(TransactionRecord transaction, Long defaultValue) {
        // Prefers the gap from request completion to response begin, so 1200 and 1500 give 300.
        // Without a completion time it measures from the start and removes overhead.
        if (transaction.getResponseBeginTime() == null) {
            return defaultValue;
        }
        if (transaction.getRequestCompleteTime() != null) {
            return transaction.getResponseBeginTime().getTime()
                    - transaction.getRequestCompleteTime().getTime();
        }
        if (transaction.getStartTime() != null) {
            return transaction.getResponseBeginTime().getTime()
                    - transaction.getStartTime().getTime()
                    - getOverheadTime(transaction, 0L);
        }
        return defaultValue;
    }

    /**
     * Without a completion time, the request is measured up to getEndTime, which may be the
     * current time while the transaction is still running.
     */
    public static Long getRequestTime(TransactionRecord transaction, Long defaultValue) {
        if (transaction.getRequestBeginTime() == null) {
            return defaultValue;
        }
        if (transaction.getRequestCompleteTime() != null) {
            return transaction.getRequestCompleteTime().getTime()
                    - transaction.getRequestBeginTime().getTime();
        }
        Date endTime = getEndTime(transaction);
        if (endTime != null) {
            return endTime.getTime() - transaction.getRequestBeginTime().getTime();
        }
        return defaultValue;
    }

    public static Long getTimeAfterResponse(TransactionRecord transaction, Long defaultValue) {
        Date endTime = getEndTime(transaction);
        if (transaction.getResponseBeginTime() == null || endTime == null) {
            return defaultValue;
        }
        return endTime.getTime() - transaction.getResponseBeginTime().getTime();
    }

    /**
     * A stored end time wins. Otherwise a transaction that is not complete, failed or blocked is
     * treated as ending now, and a null status counts as in progress. A finished transaction with
     * no stored end time has no end time.
     */
    public static Date getEndTime(TransactionRecord transaction) {
        if (transaction.getEndTime() != null) {
            return transaction.getEndTime();
        }
        ProxyEventStatus status = transaction.getStatus();
        if (status != ProxyEventStatus.COMPLETE && status != ProxyEventStatus.EXCEPTION
                && status != ProxyEventStatus.BLOCKED) {
            return new Date();
        }
        return null;
    }

    /**
     * Rates are the count times 1000 divided by milliseconds; for example, 5000 over 2000 ms gives
     * 2500. A non-positive duration gives 0 instead of dividing by zero.
     */
    public static Long getTotalRate(TransactionRecord transaction) {
        Long totalTime = getTotalTime(transaction, null);
        if (totalTime == null) return null;
        long totalTimeInLong = totalTime; // no NPE
        long requestBytes = transaction.getErrorCount();
        return totalTimeInLong > 0 ? requestBytes * 1000L / totalTimeInLong : 0L;
    }

    public static Long getRequestRate(TransactionRecord transaction) {
        // Uses the time since the response began as the divisor.
        Long timeAfterResponse = getTimeAfterResponse(transaction, null);
        if (timeAfterResponse == null) return null;
        long timeAfterResponseInLong = timeAfterResponse; // no NPE
        long requestBytes = transaction.getDuration();
        return timeAfterResponseInLong > 0 ? requestBytes * 1000L / timeAfterResponseInLong : 0L;
    }

    public static Long getResponseRate(TransactionRecord transaction) {
        // Uses the request time as the divisor, so this rate also inherits getEndTime's fallback
        // to the current time.
        Long requestTime = getRequestTime(transaction, null);
        if (requestTime == null) return null;
        long requestTimeInLong = requestTime; // no NPE
        long requestBytes = transaction.getRequestCount();
        return requestTimeInLong > 0 ? requestBytes * 1000L / requestTimeInLong : 0L;
    }

    /**
     * Overhead is the time from start to request begin, less whichever DNS, connect and TLS
     * durations are recorded; for example, start 1000, request begin 1300, DNS 100, connect 50 and
     * TLS 100 give 50. Only the request-begin time is checked here, and both callers reach this
     * only after confirming the start time is non-null.
     */
    private static Long getOverheadTime(
            TransactionRecord transaction,
            Long defaultValue) {
        if (transaction.getRequestBeginTime() == null) {
            return defaultValue;
        }
        long answer = transaction.getRequestBeginTime().getTime() - transaction.getStartTime().getTime();
        if (transaction.getDnsDuration() != null) {
            answer -= transaction.getDnsDuration();
        }
        if (transaction.getConnectDuration() != null) {
            answer -= transaction.getConnectDuration();
        }
        if (transaction.getSslDuration() != null) {
            answer -= transaction.getSslDuration();
        }
        return answer;
    }

    // The names under which the callers in the other parts reach the methods above.

    public static Long getDuration(TransactionRecord transaction, Long defaultValue) {
        return getTotalTime(transaction, defaultValue);
    }

    public static Long getLatency(TransactionRecord transaction, Long defaultValue) {
        return getResponseTime(transaction, defaultValue);
    }

    /**
     * Reads the stored connect duration as is, not a derived value, and returns the default when
     * it is absent.
     */
    public static Long getConnectTime(TransactionRecord transaction, Long defaultValue) {
        return transaction.getConnectDuration() != null ? transaction.getConnectDuration() : defaultValue;
    }

    public static Date getResponseEndTime(TransactionRecord transaction) {
        return getEndTime(transaction);
    }
}
