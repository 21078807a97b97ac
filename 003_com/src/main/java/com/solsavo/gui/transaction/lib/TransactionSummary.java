/*
 * Aggregates statistics over transaction records as a RecursiveModelVisitor, each record entering
 * through visit. visit updates status counts, per-category size minimums, maximums and totals, and
 * timing totals and extremes. It also updates byte-per-second rates, the earliest and latest
 * times, and two interval trackers. The no-argument constructor must run first, because it seeds
 * every minimum with a MAX_VALUE sentinel so that the first qualifying value replaces it. Results
 * are read through the Lombok getters and the four tracker getters at the end, after visiting is
 * done.
 */
package com.solsavo.gui.transaction.lib;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.RecursiveModelVisitor;
import com.solsavo.model.TransactionTimings;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.lib.CompressionUtils$ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils$UnsupportedContentEncodingException;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Lombok generates a public getter for each field except those marked AccessLevel.NONE. Until a
 * qualifying record has been visited, a minimum getter still returns Long.MAX_VALUE or
 * Float.MAX_VALUE.
 */
@Getter
public final class TransactionSummary extends RecursiveModelVisitor {
    // Collections
    @Getter(AccessLevel.NONE)
    private final Set<TransactionRecord> transactions;
    /**
     * Holds the distinct non-null host names of the visited records.
     */
    private Set<String> hosts;

    // Counts
    private int transactionCount;
    private int completedCount;
    private int incompleteCount;
    private int exceptionCount;
    private int blockedCount;
    /**
     * Counts records whose getKeptAlive is Boolean.TRUE; a null value is not counted.
     */
    private int flaggedCount;

    // Size arrays indexed by Type and Dimension ordinals
    private long[] dimensionTotals;
    /**
     * Request-side sizes. Every record feeds all four slots here, because accumulate is called
     * with incrementCommitted set to true.
     */
    private long[][] sizesByType;
    /**
     * Response-side sizes. MIN and COMPLETED change only for COMPLETE records, while MAX and TOTAL
     * take every record.
     */
    private long[][] completedSizesByType;

    // Aggregated sizes
    private long totalBytes;
    /**
     * Sums response bytes, but only for records whose status is COMPLETE.
     */
    private long completedBytes;

    // Durations
    private long totalDuration;
    private long totalConnectTime;
    private long totalLatency;
    private long totalResponseTime;
    private long minDuration;
    private long maxDuration;
    private long minConnectTime;
    private long maxConnectTime;

    // DNS, connect and SSL timings
    private long totalContentLength;
    private long totalRequestLength;
    private long totalResponseLength;
    private long minContentLength;
    private long minRequestLength;
    private long minResponseLength;
    private long maxContentLength;
    private long maxRequestLength;
    private long maxResponseLength;

    // Number of transactions counted in each of the above timings
    private int contentLengthCount;
    private int requestCount;
    private int responseCount;

    // Times and rates
    private Date earliestStart;
    private Date latestEnd;
    @Getter(AccessLevel.NONE)
    private Date earliestConnectStart;
    @Getter(AccessLevel.NONE)
    private Date latestResponseEnd;
    @Getter(AccessLevel.NONE)
    private Date earliestResponseBegin;
    private float minRequestRate;
    private float maxRequestRate;
    private float minResponseRate;
    private float maxResponseRate;
    private float minOverallRate;
    private float maxOverallRate;

    // For time intervals
    @Getter(AccessLevel.NONE)
    private TimeIntervalTracker hostStats;
    @Getter(AccessLevel.NONE)
    private TimeIntervalTracker timeStats;

    public TransactionSummary() {
        transactions = new HashSet<>();
        hosts = new HashSet<>();

        transactionCount = 0;
        completedCount = 0;
        incompleteCount = 0;
        exceptionCount = 0;
        flaggedCount = 0;

        // The MIN slot starts at Long.MAX_VALUE, so the first value that qualifies always replaces
        // it. The other slots start at 0.
        dimensionTotals = new long[TransactionSummary$Dimension.values().length];
        for (final TransactionSummary$Dimension d : TransactionSummary$Dimension.values()) {
            if (d == TransactionSummary$Dimension.MIN) {
                dimensionTotals[d.ordinal()] = Long.MAX_VALUE;
            } else {
                dimensionTotals[d.ordinal()] = 0;
            }
        }

        sizesByType = new long[TransactionSummary$Type.values().length][TransactionSummary$Dimension.values().length];
        for (int i = 0; i < sizesByType.length; i++) {
            for (TransactionSummary$Dimension d : TransactionSummary$Dimension.values()) {
                if (d == TransactionSummary$Dimension.MIN) {
                    sizesByType[i][d.ordinal()] = Long.MAX_VALUE;
                } else {
                    sizesByType[i][d.ordinal()] = 0;
                }
            }
        }

        completedSizesByType = new long[TransactionSummary$Type.values().length][TransactionSummary$Dimension.values().length];
        for (int i = 0; i < completedSizesByType.length; i++) {
            for (TransactionSummary$Dimension d : TransactionSummary$Dimension.values()) {
                if (d == TransactionSummary$Dimension.MIN) {
                    completedSizesByType[i][d.ordinal()] = Long.MAX_VALUE;
                } else {
                    completedSizesByType[i][d.ordinal()] = 0;
                }
            }
        }

        // Initialize accumulators
        totalBytes = 0;
        completedBytes = 0;

        totalDuration = 0;
        totalConnectTime = 0;
        totalLatency = 0;
        totalResponseTime = 0;
        minDuration = Long.MAX_VALUE;
        maxDuration = 0;
        minConnectTime = Long.MAX_VALUE;
        maxConnectTime = 0;

        earliestStart = null;
        latestEnd = null;

        minRequestRate = Float.MAX_VALUE;
        maxRequestRate = 0.0f;
        minResponseRate = Float.MAX_VALUE;
        maxResponseRate = 0.0f;
        minOverallRate = Float.MAX_VALUE;
        maxOverallRate = 0.0f;

        minContentLength = Long.MAX_VALUE;
        minRequestLength = Long.MAX_VALUE;
        minResponseLength = Long.MAX_VALUE;

        hostStats = new TimeIntervalTracker();
        timeStats = new TimeIntervalTracker();
    }

    /**
     * Fills the summary in one step by handing the nodes to the inherited visitAll after the
     * default set-up.
     */
    public TransactionSummary(final ModelNode2[] nodes) {
        this();
        visitAll(nodes);
    }

    @Override
    public void visit(final TransactionRecord tx) {
        // Relies on the equals and hashCode of TransactionRecord, so a record reached twice is
        // counted only once.
        if (transactions.contains(tx)) {
            return;
        }

        transactions.add(tx);

        String host;
        if ((host = tx.getHost()) != null) {
            hosts.add(host);
        }

        transactionCount++;
        if (Boolean.TRUE.equals(tx.getKeptAlive())) {
            flaggedCount++;
        }

        // If the first record has no start time, earliestStart stays null, and a later record then
        // replaces it.
        if (earliestStart == null || (tx.getStartTime() != null && tx.getStartTime().before(earliestStart))) {
            earliestStart = tx.getStartTime();
        }

        if (latestEnd == null || (tx.getEndTime() != null && tx.getEndTime().after(latestEnd))) {
            latestEnd = tx.getEndTime();
        }
        // earlier and later ignore a null argument, so a record that lacks a given time leaves
        // that running value unchanged.
        earliestStart = earlier(earliestStart, tx.getStartTime());
        earliestConnectStart = earlier(earliestConnectStart, tx.getRequestBeginTime());
        earliestResponseBegin = earlier(earliestResponseBegin, tx.getResponseBeginTime());
        latestEnd = later(latestEnd, tx.getEndTime());
        latestResponseEnd = later(latestResponseEnd, tx.getRequestCompleteTime());

        ProxyEventStatus status = tx.getStatus();

        // Sizes
        long requestSize;
        // HANDSHAKE and HEADER pass zeroExempt, so a record with no handshake or no headers cannot
        // pull their minimum down to 0. TOTAL and BODY do accept 0 as a minimum.
        accumulate(requestSize = tx.getTotalBytes(), sizesByType[TransactionSummary$Type.TOTAL.ordinal()], false, true);
        accumulate(tx.getRequestHandshakeSize(), sizesByType[TransactionSummary$Type.HANDSHAKE.ordinal()], true, true);
        accumulate(tx.getRequestHeaderSize(), sizesByType[TransactionSummary$Type.HEADER.ordinal()], true, true);
        accumulate(tx.getRequestSize(), sizesByType[TransactionSummary$Type.BODY.ordinal()], false, true);
        // If the request body length cannot be decoded, this record adds getTotalBytes to
        // totalBytes instead.
        try {
            totalBytes += tx.getRequestBodyLength()
                    + tx.getRequestHeaderSize()
                    + tx.getRequestHandshakeSize();
        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e) {
            // Fall back to the total size when the body length can't be decoded
            totalBytes += tx.getTotalBytes();
        }

        long responseSize;
        // Passing the COMPLETE check as incrementCommitted keeps incomplete or failed responses
        // out of the MIN and COMPLETED slots.
        accumulate(responseSize = tx.getTotalRequestBytes(), completedSizesByType[TransactionSummary$Type.TOTAL.ordinal()], false, status == ProxyEventStatus.COMPLETE);
        accumulate(tx.getResponseHandshakeSize(), completedSizesByType[TransactionSummary$Type.HANDSHAKE.ordinal()], true, status == ProxyEventStatus.COMPLETE);
        accumulate(tx.getResponseHeaderSize(), completedSizesByType[TransactionSummary$Type.HEADER.ordinal()], true, status == ProxyEventStatus.COMPLETE);
        accumulate(tx.getResponseSize(), completedSizesByType[TransactionSummary$Type.BODY.ordinal()], false, status == ProxyEventStatus.COMPLETE);

        // The combined figure is, for example, 1200 + 8800 = 10000, which feeds dimensionTotals
        // the same way as the per-type rows.
        accumulate(requestSize + responseSize, dimensionTotals, false, status == ProxyEventStatus.COMPLETE);

        if (tx.getDnsDuration() != null){
            long time2;
        // A DNS duration of 4 is skipped entirely. A duration of 25 adds 1 to the count and 25 to
        // the total, and may update the minimum and maximum.
        if ((time2 = tx.getDnsDuration()) >= 10L) {
            contentLengthCount++;
            totalContentLength += time2;
            minContentLength = Math.min(minContentLength, time2);
            maxContentLength = Math.max(maxContentLength, time2);
        }
        }
        if (tx.getConnectDuration() != null) {
            requestCount++;
            long time3 = tx.getConnectDuration();
            totalRequestLength += time3;
            minRequestLength = Math.min(minRequestLength, time3);
            maxRequestLength = Math.max(maxRequestLength, time3);
        }
        if (tx.getSslDuration() != null) {
        responseCount++;
        long time4 = tx.getSslDuration();
        totalResponseLength += time4;
        minResponseLength = Math.min(minResponseLength, time4);
        maxResponseLength = Math.max(maxResponseLength, time4);
        }
        // EXCEPTION and BLOCKED records stop here. Their sizes and DNS, connect and SSL timings
        // are already counted, but they add no durations, rates or intervals.
        if (status == ProxyEventStatus.EXCEPTION) {
            exceptionCount++;
            return;
        } else if (status == ProxyEventStatus.BLOCKED) {
            blockedCount++;
            return;
        }

        // Process completed transactions
        if (status != ProxyEventStatus.COMPLETE) {
            incompleteCount++;
        } else {
        try {
            completedBytes += tx.getResponseBodyLength()
                    + tx.getResponseHeaderSize()
                    + tx.getResponseHandshakeSize();
        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e) {
            completedBytes += tx.getTotalRequestBytes();
        }
        completedCount++;
        }

        // Read once, so all fallback values for this record share the same clock reading.
        long now = System.currentTimeMillis();

        if (tx.getStartTime() != null) {
            // The second argument is the time elapsed since the start, for example 3000 when the
            // record began 3000 ms before now; TransactionTimings decides when that fallback is
            // used.
            long duration = TransactionTimings.getDuration(tx, now - tx.getStartTime().getTime());
            totalDuration += duration;
            // Only completed records can lower minDuration, while any record that reaches this
            // point can raise maxDuration.
            if (status == ProxyEventStatus.COMPLETE) {
                if (duration < minDuration) {
                    minDuration = duration;
                }
            }
            if (duration > maxDuration) {
                maxDuration = duration;
            }

            // Gives bytes per second; for example, 50000 bytes over 2000 ms gives 50000 / 2.0 =
            // 25000. A zero duration yields Infinity or NaN in float arithmetic, and neither is
            // below Float.MAX_VALUE, so it never lowers the minimum.
            float rate = (float) (requestSize + responseSize) / ( (float) duration / 1000.0f);
            if (rate < minOverallRate) {
                minOverallRate = rate;
            }
            if (duration > 0 && rate > maxOverallRate) {
                maxOverallRate = rate;
            }
        }

        // Calculate connect times and rates
        if (tx.getStartTime() != null && tx.getResponseBeginTime() != null) {
            // Connect time and latency fall back to 0. Response time falls back to the time
            // elapsed since the response began.
            long connectTime = TransactionTimings.getConnectTime(tx, 0L);
            long latency = TransactionTimings.getLatency(tx, 0L);
            long responseTime = TransactionTimings.getResponseTime(tx, now - tx.getResponseBeginTime().getTime());

            totalConnectTime += connectTime;
            totalLatency += latency;
            totalResponseTime += responseTime;

            if (connectTime < minConnectTime) {
                minConnectTime = connectTime;
            }
            if (connectTime > maxConnectTime) {
                maxConnectTime = connectTime;
            }

            // For example, 2000 bytes with a latency of 500 ms gives 4000 bytes per second.
            float rate = requestSize / ((float) latency / 1000.0f);
            if (rate < minRequestRate) {
                minRequestRate = rate;
            }
            if (latency > 0 && rate > maxRequestRate) {
                maxRequestRate = rate;
            }

            rate = responseSize / ((float) responseTime / 1000.0f);
            if (rate < minResponseRate) {
                minResponseRate = rate;
            }
            if (responseTime > 0 && rate > maxResponseRate) {
                maxResponseRate = rate;
            }
        }

        // Both ends are required because the tracker takes a closed range.
        if (tx.getRequestBeginTime() != null && tx.getRequestCompleteTime() != null) {
        hostStats.addRange(tx.getRequestBeginTime(), tx.getRequestCompleteTime(), tx.getTotalBytes());
        }

        if (tx.getResponseBeginTime() != null) {
            // The end time comes from TransactionTimings rather than from a field on the record.
            timeStats.addRange(tx.getResponseBeginTime(), TransactionTimings.getResponseEndTime(tx), tx.getTotalRequestBytes());
        }
    }

    /**
     * Writes into the given Dimension slots. MAX and TOTAL always take the value. MIN and
     * COMPLETED take it only when incrementCommitted is true, and MIN also skips values of 0 or
     * below when zeroExempt is set. For example, value 0 with zeroExempt true adds 0 to TOTAL and
     * COMPLETED and leaves MIN untouched.
     */
    private static void accumulate(final long value, final long[] arg2, final boolean zeroExempt, final boolean incrementCommitted) {
        if (incrementCommitted && value < arg2[TransactionSummary$Dimension.MIN.ordinal()] && (value > 0 || !zeroExempt)) {
            arg2[TransactionSummary$Dimension.MIN.ordinal()] = value;
        }
        if (value > arg2[TransactionSummary$Dimension.MAX.ordinal()]) {
            arg2[TransactionSummary$Dimension.MAX.ordinal()] = value;
        }
        arg2[TransactionSummary$Dimension.TOTAL.ordinal()] += value;
        if (incrementCommitted) {
            arg2[TransactionSummary$Dimension.COMPLETED.ordinal()] += value;
        }
    }

    /**
     * Returns whichever argument is non-null, or null when both are null. When the two times are
     * equal it returns date2.
     */
    private static Date earlier(final Date date1, final Date date2) {
        if (date1 == null) {
            return date2;
        }
        if (date2 == null) {
            return date1;
        }
        if (date1.before(date2)) {
            return date1;
        }
        return date2;
    }

    /**
     * Mirrors earlier: a null argument is ignored, and equal times return date2.
     */
    private static Date later(final Date date1, final Date date2) {
        if (date1 == null) {
            return date2;
        }
        if (date2 == null) {
            return date1;
        }
        if (date1.after(date2)) {
            return date1;
        }
        return date2;
    }

    /**
     * These four getters read the trackers that visit fills: the host getters cover request ranges
     * and the time getters cover response ranges.
     */
    public long getHostTotal() {
        return hostStats.getMergedDuration();
    }

    public long getHostPeak() {
        return hostStats.getAccumulated();
    }

    public long getTimeTotal() {
        return timeStats.getMergedDuration();
    }

    public long getTimePeak() {
        return timeStats.getAccumulated();
    }
}
