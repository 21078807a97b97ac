/*
 * Maps each ProxyEventStatus to a fixed case number from 1 to 15, indexed by the constant's
 * ordinal. For example, the slot at BLOCKED.ordinal() holds 15 and the slot at BEFORE.ordinal()
 * holds 1. The array is sized from values(), so every current constant has a slot. A slot whose
 * constant is not named below stays 0, a value no listed status uses.
 */
package com.solsavo.gui;

import com.xk72.proxy.ProxyEventStatus;

final class ProxyEventStatusSwitchMap {
	static final int[] $SwitchMap$com$xk72$proxy$ProxyEventStatus = new int[ProxyEventStatus.values().length];

	static {
		// Each entry has its own try so that a constant missing at runtime throws NoSuchFieldError
		// only for that entry. Its slot stays 0 and the remaining entries are still filled in.
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.BEFORE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_REQUEST_FIRST_LINE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_REQUEST_URL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_REQUEST_HEADER.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RESOLVING.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.CONNECTING.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.CONNECTED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVING_REQUEST_BODY.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_REQUEST_BODY.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_RESPONSE_HEADER.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVING_RESPONSE_BODY.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_RESPONSE_BODY.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.COMPLETE.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.EXCEPTION.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.BLOCKED.ordinal()] = 15;
		} catch (NoSuchFieldError e) {
		}
	}
}
