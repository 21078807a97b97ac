/*
 * Checkbox listener that adds or removes host patterns in the focus configuration for each Host2
 * it holds. After either branch it passes the updated host patterns to the menu's focus manager
 * and saves the configuration. Each host is matched at host level by protocol, host and port.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.CharlesContext;
import com.solsavo.config.FocusConfiguration;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.model.Host2;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class SslProxyingToggleListener implements ItemListener {
    /**
     * Only hosts are held, since each pattern is built from a host's protocol, name and port.
     */
    private Host2[] nodes;

    private AbstractModelNodePopupMenu menu;

    SslProxyingToggleListener(AbstractModelNodePopupMenu menu, Host2[] nodes) {
        this.nodes = nodes;
        Objects.requireNonNull(menu);
        this.menu = menu;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        FocusConfiguration fc = CharlesContext.getInstance().getConfiguration().getFocusConfiguration();
        // On select, a disabled pattern for exactly this location is re-enabled. Any other
        // case adds a new pattern.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            for (Host2 node : this.nodes) {
                LocationPatternConfiguration hfc = fc.getHosts();
                // Path and query are null, so the pattern covers the whole host on that protocol
                // and port.
                Location l = new Location(node.getProtocol(), node.getHost(), node.getLocationPort(), null, null);
                LocationMatch lm = HostMatcher.findMatch(l, hfc.getLocationPatterns(), false);
                // An existing pattern is re-enabled only if it is disabled and its location equals
                // l exactly. A disabled broader pattern that merely matches l, or an enabled
                // match, leads to a new pattern being added.
                if (lm != null && !lm.isEnabled() && lm.getLocation() != null && lm.getLocation().equals(l))
                    lm.setEnabled(true);
                else
                    hfc.addLocationPattern(new DefaultLocationMatch(l));
            }
        } else {
            for (Host2 node : this.nodes) {
                LocationPatternConfiguration hfc = fc.getHosts();
                Location l = new Location(node.getProtocol(), node.getHost(), node.getLocationPort(), null, null);
                // Only the single match returned for each host is removed, so other patterns that
                // also match the same host stay in place.
                LocationMatch lm = HostMatcher.findMatch(l, hfc.getLocationPatterns());
                if (lm != null)
                    hfc.removePattern(lm);
            }
        }
        // This runs after both branches, so the focus manager and the saved configuration both
        // reflect the change just made.
        this.menu.focusManager.setConfiguration(fc.getHosts());
        CharlesContext.getInstance().saveConfig();
    }
}
