/*
 * Static helpers that derive millisecond durations and bytes-per-second rates from a transaction's
 * timestamps. endTime treats a transaction that is still running as ending now, so its values grow
 * between calls. When a timestamp is missing, the duration methods return the caller's default and
 * the rate methods return null.
 */
package com.solsavo.model;

import com.xk72.proxy.ProxyEventStatus;

import java.util.Date;

public final class TransactionTimings {
    /**
     * Example: start 0, request begin 100, DNS 20, connect 30, SSL 10 and end 500.
     * timeBeforeRequest is 100-20-30-10=40, so the result is 500-0-40=460.
     */
    public static Long elapsedSinceStart(RecordedTransaction txn, Long defaultValue) {
        Date endTime = endTime(txn);

        if (txn.getStartTime() == null || endTime == null) {
            return defaultValue;
        }

        return endTime.getTime() - txn.getStartTime().getTime() - timeBeforeRequest(txn, 0L);
    }

    /**
     * Measured from request completion to response begin. Without a completion time, it falls back
     * to the time from start to response begin, minus the gap before the request.
     */
    public static Long requestDuration(RecordedTransaction txn, Long defaultValue) {
        if (txn.getResponseBeginTime() == null) {
            return defaultValue;
        } if (txn.getRequestCompleteTime() != null) {
            return txn.getResponseBeginTime().getTime() - txn.getRequestCompleteTime().getTime();
        } else if (txn.getStartTime() != null) {
            return txn.getResponseBeginTime().getTime() - txn.getStartTime().getTime() - timeBeforeRequest(txn, 0L);
        }
        
        return defaultValue;
    }
    
    /**
     * Measured from request begin to request completion, or to endTime when the request has not
     * completed.
     */
    public static Long waitTime(RecordedTransaction txn, Long defaultValue) {
        if (txn.getRequestBeginTime() == null) {
            return defaultValue;
        } else if (txn.getRequestCompleteTime() != null) {
            return txn.getRequestCompleteTime().getTime() - txn.getRequestBeginTime().getTime();
        } else {
            Date endTime = endTime(txn);

            if (endTime != null) {
                return endTime.getTime() - txn.getRequestBeginTime().getTime();
            }
        }
        
        return defaultValue;
    }

    public static Long responseDuration(RecordedTransaction txn, Long defaultValue) {
        Date endTime = endTime(txn);

        if (txn.getResponseBeginTime() == null || endTime == null) {
            return defaultValue;
        }

        return endTime.getTime() - txn.getResponseBeginTime().getTime();
    }

    /**
     * A missing end time means "now" for any status other than COMPLETE, EXCEPTION or BLOCKED,
     * including a null status. A finished status with no end time returns null.
     */
    public static Date endTime(RecordedTransaction txn) {
        if (txn.getEndTime() != null) {
            return txn.getEndTime();
        }

    	ProxyEventStatus status = txn.getStatus();

        if (status != ProxyEventStatus.COMPLETE && status != ProxyEventStatus.EXCEPTION
                && status != ProxyEventStatus.BLOCKED) {
            return new Date();
        }

        return null;
    }

    /**
     * Uses the total response bytes over elapsedSinceStart. For example, 2000 bytes over 500 ms
     * gives 4000, with integer division truncating. A zero or negative duration returns 0 instead
     * of dividing.
     */
    public static Long requestRate(RecordedTransaction txn) {
        Long totalDuration = elapsedSinceStart(txn, null);

        if (totalDuration == null) {
            return null;
        }

        long totalMilliseconds = totalDuration;
        long bytesReceived = txn.getTotalResponseBytes();

        if (totalMilliseconds > 0) {
        	return (bytesReceived * 1000) / totalMilliseconds;
        } else {
        	return 0L;
        }
    }

    public static Long responseRate(RecordedTransaction txn) {
        Long totalDuration = responseDuration(txn, null);

        if (totalDuration == null) {
            return null;
        }

        long totalMilliseconds = totalDuration;
        long bytesSent = txn.getTotalResponseBytes();

        if (totalMilliseconds > 0) {
        	return (bytesSent * 1000) / totalMilliseconds;
        } else {
        	return 0L;
        }
    }

    /**
     * Uses all bytes over waitTime; it guards against zero in the same way as the other rates.
     */
    public static Long totalRate(RecordedTransaction txn) {
        Long totalDuration = waitTime(txn, null);

        if (totalDuration == null) {
            return null;
        }

        long totalMilliseconds = totalDuration;
        long bytesSent = txn.getTotalBytes();

        if (totalMilliseconds > 0) {
        	return (bytesSent * 1000) / totalMilliseconds;
        } else {
        	return 0L;
        }
    }

    /**
     * Callers must ensure the start time is set, because it is dereferenced whenever a request
     * begin time exists. A null DNS, connect or SSL duration counts as zero.
     */
    private static Long timeBeforeRequest(RecordedTransaction txn, Long defaultValue) {
        if (txn.getRequestBeginTime() != null) {
        	long time = txn.getRequestBeginTime().getTime() - txn.getStartTime().getTime();
        	
        	if (txn.getDnsDuration() != null) {
        		time -= txn.getDnsDuration();
        	}
        	
        	if (txn.getConnectDuration() != null) {
        		time -= txn.getConnectDuration();
        	}
        	
        	if (txn.getSslDuration() != null) {
        		time -= txn.getSslDuration();
        	}
        	
            return time;
        }
        
        return defaultValue;
    }
}
