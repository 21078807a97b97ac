/*
 * Aggregates statistics over visited TransactionRecord nodes: status counts, hosts, byte sizes per
 * part, timing totals and extremes, transfer rates, and merged request and response time spans.
 * visitConnection does all the accumulation and counts each record once. The no-argument
 * constructor seeds every MIN slot with Long.MAX_VALUE so the first recorded value replaces it.
 * The array constructor hands the nodes to the inherited acceptAll. Lombok generates the getters,
 * and the interval figures are exposed through the four duration and byte methods.
 */
package com.solsavo.gui.transaction.lib;

import com.solsavo.model.AbstractModelVisitor;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionTimings;
import com.xk72.proxy.ProxyEventStatus;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;

public final class TransactionSummary extends AbstractModelVisitor {
   /**
    * Guards against counting the same record twice, using the record's equals and hashCode.
    */
   private final Set<TransactionRecord> seenEvents = new HashSet<>();
   @Getter
   private Set<String> hosts = new HashSet<>();
   @Getter
   private int count = 0;
   @Getter
   private int completed = 0;
   @Getter
   private int incomplete = 0;
   @Getter
   private int exceptions = 0;
   @Getter
   private int blocked = 0;
   @Getter
   private int flagged = 0;
   /**
    * Indexed by Dimension ordinal and fed with the combined request-plus-response size of each
    * record.
    */
   @Getter
   private long[] totalSizes = new long[TransactionSummary$Dimension.values().length];
   /**
    * Indexed as [Type ordinal][Dimension ordinal]; responseSizes uses the same layout.
    */
   @Getter
   private long[][] requestSizes = new long[TransactionSummary$Type.values().length][TransactionSummary$Dimension.values().length];
   @Getter
   private long[][] responseSizes = new long[TransactionSummary$Type.values().length][TransactionSummary$Dimension.values().length];
   @Getter
   private long requestBytes = 0L;
   @Getter
   private long responseBytes = 0L;
   @Getter
   private long totalDuration = 0L;
   @Getter
   private long waitTime = 0L;
   @Getter
   private long transferTime = 0L;
   @Getter
   private long responseTime = 0L;
   /**
    * Stays at Long.MAX_VALUE unless a completed record with a timestamp is visited.
    */
   @Getter
   private long minDuration = Long.MAX_VALUE;
   @Getter
   private long maxDuration = 0L;
   @Getter
   private long minWaitTime = Long.MAX_VALUE;
   @Getter
   private long maxWaitTime = 0L;
   /**
    * The content fields accumulate DNS durations, the header fields connect durations, and the
    * body fields SSL durations.
    */
   @Getter
   private long contentTotal;
   @Getter
   private long headerTotal;
   @Getter
   private long bodyTotal;
   @Getter
   private long contentMin = Long.MAX_VALUE;
   @Getter
   private long headerMin = Long.MAX_VALUE;
   @Getter
   private long bodyMin = Long.MAX_VALUE;
   @Getter
   private long contentMax;
   @Getter
   private long headerMax;
   @Getter
   private long bodyMax;
   @Getter
   private int contentCount;
   @Getter
   private int headerCount;
   @Getter
   private int bodyCount;
   @Getter
   private Date earliestTimestamp = null;
   @Getter
   private Date endTime = null;
   private Date earliestRequest;
   private Date latestResponse;
   private Date earliestHeader;
   /**
    * Rates are bytes per second. Each minimum starts at Float.MAX_VALUE, so it stays there until a
    * finite rate is seen.
    */
   @Getter
   private float minRequestRate = Float.MAX_VALUE;
   @Getter
   private float maxRequestRate = 0.0F;
   @Getter
   private float minResponseRate = Float.MAX_VALUE;
   @Getter
   private float maxResponseRate = 0.0F;
   @Getter
   private float minOverallRate = Float.MAX_VALUE;
   @Getter
   private float maxOverallRate = 0.0F;
   /**
    * transferIntervals spans request begin to request complete; activeIntervals spans response
    * begin to the record's end time.
    */
   private IntervalUnion transferIntervals;
   private IntervalUnion activeIntervals = new IntervalUnion();

   public TransactionSummary() {
      this.transferIntervals = new IntervalUnion();

      // Seeds MIN with Long.MAX_VALUE and every other slot with 0, so recordStats' first
      // comparison always wins.
      for(TransactionSummary$Dimension dim : TransactionSummary$Dimension.values()) {
         if (dim == TransactionSummary$Dimension.MIN) {
            this.totalSizes[dim.ordinal()] = Long.MAX_VALUE;
         } else {
            this.totalSizes[dim.ordinal()] = 0L;
         }
      }

      for(int typ = 0; typ < this.requestSizes.length; ++typ) {
         for(TransactionSummary$Dimension dim : TransactionSummary$Dimension.values()) {
            if (dim == TransactionSummary$Dimension.MIN) {
               this.requestSizes[typ][dim.ordinal()] = Long.MAX_VALUE;
            } else {
               this.requestSizes[typ][dim.ordinal()] = 0L;
            }
         }
      }

      for(int typ = 0; typ < this.responseSizes.length; ++typ) {
         for(TransactionSummary$Dimension dim : TransactionSummary$Dimension.values()) {
            if (dim == TransactionSummary$Dimension.MIN) {
               this.responseSizes[typ][dim.ordinal()] = Long.MAX_VALUE;
            } else {
               this.responseSizes[typ][dim.ordinal()] = 0L;
            }
         }
      }
   }

   public TransactionSummary(ModelNode2[] nodes) {
      this();
      this.acceptAll(nodes);
   }

   @Override
   public final void visitConnection(TransactionRecord rte2) {
      // A record already seen is ignored completely.
      if (!this.seenEvents.contains(rte2)) {
         this.seenEvents.add(rte2);
         String host = rte2.getHost();
         if (host != null) {
            this.hosts.add(host);
         }

         ++this.count;
         // flagged counts records whose kept-alive flag is true; a null flag does not count.
         if (Boolean.TRUE.equals(rte2.getKeptAlive())) {
            ++this.flagged;
         }

         if (this.earliestTimestamp == null || rte2.getTimestamp().before(this.earliestTimestamp)) {
            this.earliestTimestamp = rte2.getTimestamp();
         }

         if (this.endTime == null || rte2.getEndTime2() != null && rte2.getEndTime2().after(this.endTime)) {
            this.endTime = rte2.getEndTime2();
         }

         // earlier and later ignore a null on either side, so a missing time never replaces a
         // known one.
         this.earliestTimestamp = earlier(this.earliestTimestamp, rte2.getTimestamp());
         this.earliestRequest = earlier(this.earliestRequest, rte2.getRequestBeginTime());
         this.earliestHeader = earlier(this.earliestHeader, rte2.getResponseBeginTime());
         this.endTime = later(this.endTime, rte2.getEndTime2());
         this.latestResponse = later(this.latestResponse, rte2.getRequestCompleteTime());
         ProxyEventStatus ps = rte2.getStatus();
         long rQSz = rte2.getRequestSize();
         // Request sizes always feed MIN and COMPLETED. skipZero is set for handshake and header,
         // so a zero, such as no handshake, never becomes the minimum.
         recordStats(rQSz, this.requestSizes[TransactionSummary$Type.TOTAL.ordinal()], false, true);
         recordStats(rte2.getRequestHandshakeSize(), this.requestSizes[TransactionSummary$Type.HANDSHAKE.ordinal()], true, true);
         recordStats(rte2.getRequestHeaderSize(), this.requestSizes[TransactionSummary$Type.HEADER.ordinal()], true, true);
         recordStats(rte2.getRequestSize2(), this.requestSizes[TransactionSummary$Type.BODY.ordinal()], false, true);
         // Sums body, header and handshake sizes rather than using getRequestSize.
         this.requestBytes += rte2.getRequestBodySize() + rte2.getRequestHeaderSize() + rte2.getRequestHandshakeSize();
         long rSSz = rte2.getResponseSize();
         // Response sizes feed MIN and COMPLETED only for COMPLETE records, so partial responses
         // cannot lower the minimum.
         recordStats(rSSz, this.responseSizes[TransactionSummary$Type.TOTAL.ordinal()], false, ps == ProxyEventStatus.COMPLETE);
         recordStats(rte2.getResponseHandshakeSize(), this.responseSizes[TransactionSummary$Type.HANDSHAKE.ordinal()], true, ps == ProxyEventStatus.COMPLETE);
         recordStats(rte2.getResponseHeaderSize(), this.responseSizes[TransactionSummary$Type.HEADER.ordinal()], true, ps == ProxyEventStatus.COMPLETE);
         recordStats(rte2.getResponseSize2(), this.responseSizes[TransactionSummary$Type.BODY.ordinal()], false, ps == ProxyEventStatus.COMPLETE);
         recordStats(rQSz + rSSz, this.totalSizes, false, ps == ProxyEventStatus.COMPLETE);
         if (rte2.getDnsDuration() != null) {
            long dnsDur = rte2.getDnsDuration();
            // DNS times under 10 ms are dropped entirely: 4 ms is neither counted nor totalled,
            // while 12 ms is.
            if (dnsDur >= 10L) {
               ++this.contentCount;
               this.contentTotal += dnsDur;
               this.contentMin = Math.min(this.contentMin, dnsDur);
               this.contentMax = Math.max(this.contentMax, dnsDur);
            }
         }

         if (rte2.getConnectDuration() != null) {
            ++this.headerCount;
            long val = rte2.getConnectDuration();
            this.headerTotal += val;
            this.headerMin = Math.min(this.headerMin, val);
            this.headerMax = Math.max(this.headerMax, val);
         }

         if (rte2.getSslDuration() != null) {
            ++this.bodyCount;
            long val = rte2.getSslDuration();
            this.bodyTotal += val;
            this.bodyMin = Math.min(this.bodyMin, val);
            this.bodyMax = Math.max(this.bodyMax, val);
         }

         // Exception and blocked records stop here and contribute no timing, rate or interval
         // data.
         if (ps == ProxyEventStatus.EXCEPTION) {
            ++this.exceptions;
         } else if (ps == ProxyEventStatus.BLOCKED) {
            ++this.blocked;
         } else {
            if (ps == ProxyEventStatus.COMPLETE) {
               this.responseBytes = this.responseBytes + (rte2.getResponseBodySize() + rte2.getResponseHeaderSize() + rte2.getResponseHandshakeSize());
               ++this.completed;
            } else {
               ++this.incomplete;
            }

            // The current clock feeds the elapsed-time values passed to TransactionTimings, so the
            // results depend on when the summary is built.
            long now = System.currentTimeMillis();
            long ctd;
            if (rte2.getTimestamp() != null) {
               ctd = rte2.getTimestamp().getTime();
               long total = TransactionTimings.getTotalTime(rte2, Long.valueOf(now - ctd));
               this.totalDuration += total;
               // The minimum duration comes only from completed records, but the maximum considers
               // every record that reaches this point.
               if (ps == ProxyEventStatus.COMPLETE && total < this.minDuration) {
                  this.minDuration = total;
               }

               if (total > this.maxDuration) {
                  this.maxDuration = total;
               }

               // For example, 5000 bytes over 2000 ms gives 2500 B/s. A zero total yields Infinity
               // or NaN, which fails the minimum comparison, and the maximum check requires total
               // > 0, so neither extreme changes.
               float rate = (float)(rQSz + rSSz) / ((float)total / 1000.0F);
               if (rate < this.minOverallRate) {
                  this.minOverallRate = rate;
               }

               if (total > 0L && rate > this.maxOverallRate) {
                  this.maxOverallRate = rate;
               }
            }

            if (rte2.getTimestamp() != null && rte2.getResponseBeginTime() != null) {
               // ctd is reused here as the milliseconds since the response began.
               ctd = now - rte2.getResponseBeginTime().getTime();
               long responseTimeL = TransactionTimings.getResponseTime(rte2, Long.valueOf(0L));
               long requestTime = TransactionTimings.getRequestTime(rte2, Long.valueOf(0L));
               long oneResponseTime = TransactionTimings.getElapsedResponseTime(rte2, Long.valueOf(ctd));
               // waitTime accumulates getResponseTime, transferTime accumulates getRequestTime,
               // and responseTime accumulates the elapsed response time.
               this.waitTime += responseTimeL;
               this.transferTime += requestTime;
               this.responseTime += oneResponseTime;
               if (responseTimeL < this.minWaitTime) {
                  this.minWaitTime = responseTimeL;
               }

               if (responseTimeL > this.maxWaitTime) {
                  this.maxWaitTime = responseTimeL;
               }

               // Follows the same rate rule: a zero requestTime cannot set either request-rate
               // extreme, and likewise a zero oneResponseTime for the response rates below.
               float rateL = (float)rQSz / ((float)requestTime / 1000.0F);
               if (rateL < this.minRequestRate) {
                  this.minRequestRate = rateL;
               }

               if (requestTime > 0L && rateL > this.maxRequestRate) {
                  this.maxRequestRate = rateL;
               }

               float rateH = (float)rSSz / ((float)oneResponseTime / 1000.0F);
               if (rateH < this.minResponseRate) {
                  this.minResponseRate = rateH;
               }

               if (oneResponseTime > 0L && rateH > this.maxResponseRate) {
                  this.maxResponseRate = rateH;
               }
            }

            // A record adds a transfer span only when both request times are known, and its
            // request size goes into that union's byte total.
            if (rte2.getRequestBeginTime() != null && rte2.getRequestCompleteTime() != null) {
               this.transferIntervals.addInterval(rte2.getRequestBeginTime(), rte2.getRequestCompleteTime(), rte2.getRequestSize());
            }

            // The active span runs from response begin to TransactionTimings.getEndTime and
            // carries the response size.
            if (rte2.getResponseBeginTime() != null) {
               this.activeIntervals.addInterval(rte2.getResponseBeginTime(), TransactionTimings.getEndTime(rte2), rte2.getResponseSize());
            }
         }
      }
   }

   /**
    * MIN changes only when acceptMin is set, val is smaller, and val is positive or zero is
    * allowed. MAX and TOTAL always update, and COMPLETED only when acceptMin is set. With skipZero
    * and val 0, MIN is unchanged and TOTAL grows by 0.
    */
   private static void recordStats(long val, long[] stats, boolean skipZero, boolean acceptMin) {
      if (acceptMin && val < stats[TransactionSummary$Dimension.MIN.ordinal()] && (val > 0L || !skipZero)) {
         stats[TransactionSummary$Dimension.MIN.ordinal()] = val;
      }

      if (val > stats[TransactionSummary$Dimension.MAX.ordinal()]) {
         stats[TransactionSummary$Dimension.MAX.ordinal()] = val;
      }

      stats[TransactionSummary$Dimension.TOTAL.ordinal()] += val;
      if (acceptMin) {
         stats[TransactionSummary$Dimension.COMPLETED.ordinal()] += val;
      }

   }

   /**
    * Returns the non-null argument, or null when both are null; equal dates return d2.
    */
   private static Date earlier(Date d1, Date d2) {
      if (d1 == null) {
         return d2;
      } else if (d2 == null) {
         return d1;
      } else {
         return d1.before(d2) ? d1 : d2;
      }
   }

   private static Date later(Date d1, Date d2) {
      if (d1 == null) {
         return d2;
      } else if (d2 == null) {
         return d1;
      } else {
         return d1.after(d2) ? d1 : d2;
      }
   }

   /**
    * Gives the time covered by the union of request spans, so overlapping requests are counted
    * once.
    */
   public final long getTransferDuration() {
      return this.transferIntervals.getDuration();
   }

   public final long getTransferBytes() {
      return this.transferIntervals.getBytes();
   }

   public final long getActiveDuration() {
      return this.activeIntervals.getDuration();
   }

   public final long getActiveBytes() {
      return this.activeIntervals.getBytes();
   }
}
