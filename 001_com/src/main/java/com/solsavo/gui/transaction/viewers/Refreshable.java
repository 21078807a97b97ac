/*
 * Declares a single refresh operation with no arguments and no result.
 */
package com.solsavo.gui.transaction.viewers;

public interface Refreshable {

    void refresh();
}
