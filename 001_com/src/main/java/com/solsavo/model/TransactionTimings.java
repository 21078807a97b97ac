/*
 * Works out millisecond durations and bytes-per-second rates for a RecordedExchange from its
 * recorded times. Each duration returns the caller's default when a time it needs is missing, and
 * each throughput passes null as that default and returns null in turn. getEndTime uses the
 * recorded end if there is one. Otherwise a finished status gives null, and an unfinished exchange
 * gives the current time, so it shows the time elapsed so far.
 */
package com.solsavo.model;

import com.xk72.proxy.ProxyEventStatus;

import java.util.Date;

public final class TransactionTimings {

	/**
	 * Total is end minus start minus overhead: with timestamp 0, request begin 120, DNS 30,
	 * connect 40 and SSL 20, the overhead is 30, so an end of 500 gives 470.
	 */
	public static Long getTotalTime(RecordedExchange ycx, Long def) {
		Date endTime = getEndTime(ycx);
		if (ycx.getTimestamp() == null || endTime == null) {
			return def;
		} else {
			return Long.valueOf(endTime.getTime() - ycx.getTimestamp().getTime() - getOverheadTime(ycx, 0L));
		}
	}

	/**
	 * Measures from request complete to response begin when it can; otherwise from start to
	 * response begin, less the overhead.
	 */
	public static Long getResponseTime(RecordedExchange ycx, Long def) {
		if (ycx.getResponseBeginTime() == null) {
			return def;
		} else if (ycx.getRequestCompleteTime() != null) {
			return Long.valueOf(ycx.getResponseBeginTime().getTime() - ycx.getRequestCompleteTime().getTime());
		} else if (ycx.getTimestamp() == null) {
			return def;
		} else {
			return Long.valueOf(ycx.getResponseBeginTime().getTime() - ycx.getTimestamp().getTime()
					- getOverheadTime(ycx, 0L));
		}
	}

	/**
	 * Without a completion time, the request is taken to run until the end time, which may be now.
	 */
	public static Long getRequestTime(RecordedExchange ycx, Long def) {
		if (ycx.getRequestBeginTime() == null) {
			return def;
		} else if (ycx.getRequestCompleteTime() != null) {
			return Long.valueOf(ycx.getRequestCompleteTime().getTime() - ycx.getRequestBeginTime().getTime());
		} else {
			Date endTime = getEndTime(ycx);
			if (endTime == null) {
				return def;
			}
			return Long.valueOf(endTime.getTime() - ycx.getRequestBeginTime().getTime());
		}
	}

	public static Long getResponseDuration(RecordedExchange ycx, Long def) {
		Date endTime = getEndTime(ycx);
		if (ycx.getResponseBeginTime() == null || endTime == null) {
			return def;
		} else {
			return Long.valueOf(endTime.getTime() - ycx.getResponseBeginTime().getTime());
		}
	}

	public static Date getEndTime(RecordedExchange ycx) {
		if (ycx.getEndTime2() != null) {
			return ycx.getEndTime2();
		}
		final ProxyEventStatus status = ycx.getStatus();
		if (status == ProxyEventStatus.COMPLETE || status == ProxyEventStatus.EXCEPTION
				|| status == ProxyEventStatus.BLOCKED) {
			return null;
		} else {
			return new Date();
		}
	}

	/**
	 * Bytes per second: 50,000 bytes over 250 ms gives 200,000; a zero or negative time yields 0
	 * rather than a division by it.
	 */
	public static Long getTotalThroughput(RecordedExchange ycx) {
		final Long totalTime = getTotalTime(ycx, null);
		if (totalTime == null) {
			return null;
		} else {
			long valueTime = totalTime.longValue();
			long valueSize = ycx.getSize();
			return valueTime > 0 ? Long.valueOf((1000 * valueSize) / valueTime) : Long.valueOf(0);
		}
	}

	public static Long getResponseThroughput(RecordedExchange ycx) {
		final Long responseDuration = getResponseDuration(ycx, null);
		if (responseDuration == null) {
			return null;
		} else {
			long valueTime = responseDuration.longValue();
			long valueSize = ycx.getResponseSize();
			return valueTime > 0 ? Long.valueOf((1000 * valueSize) / valueTime) : Long.valueOf(0);
		}
	}

	public static Long getRequestThroughput(RecordedExchange ycx) {
		final Long requestTime = getRequestTime(ycx, null);
		if (requestTime == null) {
			return null;
		} else {
			long valueTime = requestTime.longValue();
			long valueSize = ycx.getRequestSize();
			return valueTime > 0 ? Long.valueOf(1000 * valueSize / valueTime) : Long.valueOf(0);
		}
	}

	/**
	 * Time between the start and the request begin that DNS, connect and SSL don't explain; each
	 * missing phase counts as zero.
	 */
	private static Long getOverheadTime(RecordedExchange ycx, Long def) {
		if (ycx.getRequestBeginTime() == null) {
			return def;
		} else {
			long durationMs = ycx.getRequestBeginTime().getTime() - ycx.getTimestamp().getTime();
			if (ycx.getDnsDuration() != null) {
				durationMs -= ycx.getDnsDuration().longValue();
			}
			if (ycx.getConnectDuration() != null) {
				durationMs -= ycx.getConnectDuration().longValue();
			}
			if (ycx.getSslDuration() != null) {
				durationMs -= ycx.getSslDuration().longValue();
			}
			return Long.valueOf(durationMs);
		}
	}

}
