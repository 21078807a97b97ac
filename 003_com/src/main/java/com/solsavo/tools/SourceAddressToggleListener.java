/*
 * Keeps the reverse-proxy form's source address field enabled exactly while its checkbox is
 * selected, rechecking on each item state change.
 */
package com.solsavo.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SourceAddressToggleListener implements ItemListener {

	private ReverseProxiesTool.MySettingsPanel.ReverseProxyFormPanel panel;

	SourceAddressToggleListener(ReverseProxiesTool.MySettingsPanel.ReverseProxyFormPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		panel.sourceAddress.setEnabled(panel.sourceAddressEnabled.isSelected());
	}

}
