/*
 * Holds remote control settings: an enabled switch, an anonymous access flag and a list of users.
 * Only enabled notifies listeners when it changes.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class RemoteControlConfiguration extends AbstractConfiguration {
    private boolean enabled;

    private boolean allowAnonymous;

    /**
     * Starts as an empty list, so callers can add users without a null check.
     */
    private @NonNull List<RemoteControlUser> users = new ArrayList<>();

    public void setEnabled(final boolean enabled) {
        final boolean enabledOld = this.enabled;
        this.enabled = enabled;
        firePropertyChange("enabled", enabledOld, enabled);
    }
}
