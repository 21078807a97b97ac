package com.solsavo.model;

import com.xk72.common.net.Location;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Wraps a request/response {@link RecordedExchange} pair as a
 * single model node.
 * <p>
 * Constructed from one transaction; the response side is a clone of it
 * and is parented to this pair.
 */
@NoArgsConstructor
public final class TransactionPair extends ModelNode2 implements Timestamped,
  TransactionProvider {

  /**
   * Read through getTransaction, which returns the request half.
   */
  @Setter private RecordedExchange request;

  @Getter private RecordedExchange response;

  /**
   * @param tx the transaction used to initialize both request and response,
   *           with response as a clone of request
   */
  public TransactionPair(final RecordedExchange tx) {
    request = tx;
    // The response half is a clone, so changes to it do not alter the request exchange.
    setResponse((RecordedExchange) tx.clone());
  }

  @Override
  public final void accept(ModelVisitor visitor) {
    visitor.visitTransactionPair(this);
  }

  /**
   * Sets the response half of the pair and rewires the parent/child link
   * to this pair.
   *
   * @param response the response transaction; may be null to clear
   */
  public void setResponse(final RecordedExchange response) {
    // The old response is detached so it does not keep this pair as its parent.
    if (this.response != null) {
      this.response.setParent(null);
    }
    this.response = response;
    if (response != null) {
      // Any earlier parent link is cleared before re-parenting to this pair.
      response.setParent(null);
      response.setParent(this);
    }
  }

  @Override
  public Date getTimestamp() {
    // Timestamp and location come from the request. Timing and size getters below delegate to the
    // response and need it to be set.
    return request.getTimestamp();
  }

  @Override
  public String toString() {
    return response != null ? response.toString() : null;
  }

  @Override
  public Location getLocation() {
    return request.getLocation();
  }

  @Override
  public Date getStartTime() {
    return response.getStartTime();
  }

  @Override
  public Date getEndTime() {
    return response.getEndTime();
  }

  @Override
  public long getRequestSize() {
    return response.getRequestSize();
  }

  @Override
  public long getResponseSize() {
    return response.getResponseSize();
  }

  @Override
  public long getSize() {
    return response.getSize();
  }

  @Override
  public long getDuration() {
    return response.getDuration();
  }

  @Override
  public RecordedExchange getTransaction() {
    return request;
  }

}
