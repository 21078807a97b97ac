/*
 * Callback that ColorRuleSet invokes after its location-pattern configuration is replaced.
 */
package com.solsavo.gui.session;

public interface ConfigListener {
    public void onChange();
}
