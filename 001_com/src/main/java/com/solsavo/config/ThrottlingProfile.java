/*
 * Describes a simulated network link: bandwidth and utilization in each direction, round-trip
 * latency, packet loss, chunking, stability, reliability and overall utilization. toString renders
 * these as a single summary line.
 */
package com.solsavo.config;

import java.text.DecimalFormat;

import lombok.Data;

@Data
public class ThrottlingProfile {

  protected double downstreamKbps;
  protected double upstreamKbps;
  protected int downstreamUtilization;
  protected int upstreamUtilization;
  protected int roundTripMs;
  /**
   * Chunk, stability, reliability and utilization defaults apply to both constructors, because
   * neither constructor sets them.
   */
  protected int chunkPercent = 100;
  protected int chunkSizeKb = 10;
  protected int packetLossPercent;
  protected int stabilityPercent = 100;
  protected int reliabilityPercent = 100;
  protected int utilizationPercent = 100;

  public ThrottlingProfile() {

  }

  public ThrottlingProfile(double downstreamKbps, double upstreamKbps, int downstreamUtilization, int upstreamUtilization, int roundTripMs, int packetLossPercent) {
    this.downstreamKbps = downstreamKbps;
    this.upstreamKbps = upstreamKbps;
    this.downstreamUtilization = downstreamUtilization;
    this.upstreamUtilization = upstreamUtilization;
    this.roundTripMs = roundTripMs;
    this.packetLossPercent = packetLossPercent;
  }

  @Override
  public String toString() {

    StringBuffer buf = new StringBuffer();
    // "#.##" prints at most two decimals and no trailing zeros, so 1.5 prints as "1.5" and 256.0
    // as "256".
    DecimalFormat kbFormat = new DecimalFormat("#.##");
    // For example, new ThrottlingProfile(1.5, 0.75, 80, 90, 200, 0) prints "1.5k @ 80% / 0.75k @
    // 90% 200ms [100% per 10 KB] (100, 100) 100%". packetLossPercent is not included.
    buf.append(kbFormat.format(downstreamKbps)).append("k @ ").append(downstreamUtilization).append("% / ");
    buf.append(kbFormat.format(upstreamKbps)).append("k @ ").append(upstreamUtilization).append("% ");
    buf.append(roundTripMs).append("ms [").append(chunkPercent).append("% per ").append(chunkSizeKb).append(" KB] ");
    buf.append("(").append(stabilityPercent).append(", ").append(reliabilityPercent).append(") ").append(utilizationPercent).append("%");
    return buf.toString();
  }

}
