/*
 * Checked exception for a failed settings validation, carrying a message and an optional field
 * name, null when omitted.
 */
package com.solsavo.gui.settings;

import lombok.Getter;

public class SettingsException extends Exception {
    @Getter
    private String field;

    public SettingsException(String field, String message) {
        super(message);
        this.field = field;
    }

    public SettingsException(String message) {
        super(message);
    }
}
