/*
 * Rewrites a transaction's phase timestamps from fixed millisecond offsets, each optional, where
 * null skips that step.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionRecord;

import java.util.Date;

final class TimingOffsetAdjuster {
	private final Long requestBeginShift;
	private final Long requestCompleteShift;
	private final Long endShift;

	TimingOffsetAdjuster(final Long msReqBeginShift, final Long msReqCompleteShift, final Long msEndShift) {
		requestBeginShift = msReqBeginShift;
		requestCompleteShift = msReqCompleteShift;
		endShift = msEndShift;
	}

	/**
	 * Forward steps derive later times from earlier ones. If endShift and an end time exist,
	 * responseBegin is recomputed backwards from the end, overriding the forward value, and then
	 * requestComplete and requestBegin follow. For example, end 1000, endShift 200,
	 * requestCompleteShift 50 and requestBeginShift 30 give responseBegin 800, requestComplete 750
	 * and requestBegin 720.
	 */
	public final void applyShifts(final TransactionRecord tx) {
		if (requestBeginShift != null && tx.getRequestBeginTime() != null) {
			tx.setRequestCompleteTime(new Date(tx.getRequestBeginTime().getTime() + requestBeginShift));
		}

		if (requestCompleteShift != null && tx.getRequestCompleteTime() != null) {
			tx.setResponseBeginTime(new Date(tx.getRequestCompleteTime().getTime() + requestCompleteShift));
		}

		if (endShift != null && tx.getEndTime() != null) {
			tx.setResponseBeginTime(new Date(tx.getEndTime().getTime() - endShift));
			if (requestCompleteShift != null) {
				tx.setRequestCompleteTime(new Date(tx.getResponseBeginTime().getTime() - requestCompleteShift));
				if (requestBeginShift != null) {
					tx.setRequestBeginTime(new Date(tx.getRequestCompleteTime().getTime() - requestBeginShift));
				}
			}
		}
	}
}
