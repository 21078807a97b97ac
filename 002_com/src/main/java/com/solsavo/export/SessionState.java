/*
 * Holds session settings: a timers object, string flags kept in a private map that is reached only
 * through getFlag and setFlag, and an enabled switch. Lombok @Data generates the other accessors,
 * equals and hashCode.
 */
package com.solsavo.export;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;

@Data
public final class SessionState {

    private TabDropListener sessionTimers;

    @lombok.Getter(AccessLevel.NONE)
    @lombok.Setter(AccessLevel.NONE)
    private final Map<String,String> flags = new HashMap<>();

    @lombok.Setter(AccessLevel.NONE)
    private boolean enabled;

    public final String getFlag(String key) {
        return flags.get(key);
    }

    public final void setFlag(String key, String value) {
        flags.put(key, value);
    }

    /**
     * Boolean.valueOf gives true only for the text true, in any letter case; null or any other
     * text gives false.
     */
    public final void setEnabled(String enabled) {
        this.enabled = Boolean.valueOf(enabled);
    }

    @Override
    public final String toString() {
        return "sessionTimers: " + sessionTimers + " flags: " + flags;
    }

}
