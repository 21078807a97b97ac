/*
 * Lists four transfer parts a summary covers: handshake, header, body, total.
 */
package com.solsavo.gui.transaction.lib;

public enum SummaryType {
   HANDSHAKE,
   HEADER,
   BODY,
   TOTAL;
}
