/*
 * Listener for the popup's ignore checkbox; it edits the ignore-host patterns of the recording
 * configuration. Selecting adds an enabled pattern for each location the menu returns from
 * getIgnoreKey. Deselecting acts only when the menu reports isIgnored, and then strips both the
 * enabled and the disabled form of each of those patterns.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.CharlesContext;
import com.solsavo.config.LocationPatternConfiguration;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class IgnoreToggleListener implements ItemListener {
    /**
     * Supplies the ignore keys and the ignored state; the constructor rejects null.
     */
    private AbstractModelNodePopupMenu menu;

    IgnoreToggleListener(AbstractModelNodePopupMenu menu) {
        Objects.requireNonNull(menu);
        this.menu = menu;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemevent) {
        // Select adds an enabled pattern for each key that does not already have one.
        if (itemevent.getStateChange() == ItemEvent.SELECTED) {
            LocationPatternConfiguration ipc = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
            for (Location key : this.menu.getIgnoreKey()) {
                DefaultLocationMatch defaultlocationmatch = new DefaultLocationMatch(key);
                // The containsPattern check stops a second selection from adding a duplicate for a
                // key that already has a pattern.
                if (!ipc.containsPattern(defaultlocationmatch)) {
                    // drop a disabled entry for this location before adding an enabled one
                    defaultlocationmatch.setEnabled(false);
                    ipc.removePattern(defaultlocationmatch);
                    defaultlocationmatch.setEnabled(true);
                    ipc.addLocationPattern(defaultlocationmatch);
                }
            }
        } else if (this.menu.isIgnored()) {
            LocationPatternConfiguration ipc = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
            for (Location key : this.menu.getIgnoreKey()) {
                DefaultLocationMatch defaultlocationmatch = new DefaultLocationMatch(key);
                while (ipc.getLocationPatterns().remove(defaultlocationmatch));
                // After the flag is flipped the second loop looks for the disabled form, so both
                // forms of the pattern end up removed.
                defaultlocationmatch.setEnabled(false);
                while (ipc.getLocationPatterns().remove(defaultlocationmatch));
            }
        }
    }
}
