package com.solsavo.gui.transaction.viewers;

/**
 * Callback that receives a ViewerContentTypeConfig to apply.
 */
public interface ConfigurationListener {
    void apply(ViewerContentTypeConfig configuration);
}
