/*
 * Holds per-session settings: a timer record, an active flag, and string flags keyed by name.
 * Lombok @Data generates the remaining accessors and equality.
 */
package com.solsavo.export;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public final class SessionSettings {
    private ConnectionRecord sessionTimers;

    /**
     * With the getter suppressed, callers reach the map only through getFlag and setFlag. getFlag
     * returns null for an unknown key, and setFlag replaces an existing key's value.
     */
    @Getter(AccessLevel.NONE)
    private final Map<String, String> flags = new HashMap<>();

    private boolean active;

    public final String getFlag(final String key) {
        return flags.get(key);
    }

    public final void setFlag(final String key, final String value) {
        flags.put(key, value);
    }

    /**
     * Boolean.valueOf gives true only for "true", ignoring case. Any other text, including null,
     * sets false.
     */
    public final void setActive(final String active) {
        this.active = Boolean.valueOf(active);
    }

    @Override
    public final String toString() {
        // The active flag is left out of this text.
        return "sessionTimers: " + sessionTimers + " flags: " + flags;
    }
}
