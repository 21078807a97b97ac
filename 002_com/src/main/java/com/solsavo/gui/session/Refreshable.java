/*
 * Single-method callback that SessionFilterModel invokes on each of its listeners after a
 * configuration change.
 */
package com.solsavo.gui.session;

public interface Refreshable {
   void refresh();
}
