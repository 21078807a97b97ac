/*
 * Applies a Focus checkbox toggle to the focus configuration's host list for each host the menu
 * collected. Selecting adds or re-enables one entry per host, and deselecting removes exact
 * matches. Afterwards the menu's focus color rules receive the updated host list and the
 * configuration is saved, in that order, so the view and the stored settings agree with the edit.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.CharlesContext;
import com.solsavo.config.FocusConfiguration;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.model.Host2;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.HostMatcher;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FocusToggleListener implements ItemListener {
	private Host2[] hosts;

	private AbstractModelNodePopupMenu menu;

	FocusToggleListener(AbstractModelNodePopupMenu menu, Host2[] hosts) {
		this.menu = menu;
		this.hosts = hosts;
	}

	@Override
	public final void itemStateChanged(ItemEvent itemEvent) {
		FocusConfiguration focusConfig = CharlesContext.getInstance().getConfiguration().getFocusConfiguration();
		if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
			for (Host2 host : this.hosts) {
				String proto = host.getScheme();
				LocationPatternConfiguration hostSet = focusConfig.getHosts();
				// Builds a location from scheme, host name and port, with the last two parts null.
				Location loc = new Location(proto, host.getHost(), host.getLocationPort(), null, null);
				LocationPatternConfiguration matchSet = hostSet;
				LocationMatch location = HostMatcher.findMatch(loc, matchSet.getLocationMatches(), false);
				// An existing disabled entry whose location equals this one is re-enabled; in
				// every other case, including no match, a new entry is added.
				if (location == null || location.isEnabled() || location.getLocation() == null || !location.getLocation().equals(loc))
					matchSet.add(new DefaultLocationMatch(loc));
				else
					location.setEnabled(true);
			}
		} else {
			for (Host2 host : this.hosts) {
				String proto = host.getScheme();
				LocationPatternConfiguration hostSet = focusConfig.getHosts();
				Location loc = new Location(proto, host.getHost(), host.getLocationPort(), (String) null, (String) null);
				LocationPatternConfiguration matchSet = hostSet;
				// Removal looks up with findExactMatch, whereas selecting uses findMatch; nothing
				// is removed when it returns null.
				LocationMatch loc2 = HostMatcher.findExactMatch(loc, matchSet.getLocationMatches());
				if (loc2 != null)
					matchSet.remove(loc2);
			}
		}

		menu.focusManager.setConfig(focusConfig.getHosts());
		CharlesContext.getInstance().saveConfig();
	}
}
