/*
 * Keeps the external proxy panel's authentication fields in step with its "requires
 * authentication" toggle. On each state change, the username and password labels and fields are
 * enabled exactly when the toggle is selected.
 */
package com.solsavo.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ExternalProxyStateListener implements ChangeListener {
	private ExternalProxySettingsPanel panel;

	ExternalProxyStateListener(ExternalProxySettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void stateChanged(ChangeEvent changeEvent) {
		// The domain label, domain field and help text also need showDomainEditor, so while that
		// flag is false they stay disabled even with authentication on.
		this.panel.lProxyDomain.setEnabled(panel.showDomainEditor && this.panel.bRequiresAuthentication.isSelected());
		this.panel.lProxyUsername.setEnabled(this.panel.bRequiresAuthentication.isSelected());
		this.panel.lProxyPassword.setEnabled(this.panel.bRequiresAuthentication.isSelected());
		this.panel.fProxyDomain.setEnabled(panel.showDomainEditor && this.panel.bRequiresAuthentication.isSelected());
		this.panel.fProxyUsername.setEnabled(this.panel.bRequiresAuthentication.isSelected());
		this.panel.fProxyPassword.setEnabled(this.panel.bRequiresAuthentication.isSelected());
		this.panel.lProxyEditorHelp.setEnabled(panel.showDomainEditor && this.panel.bRequiresAuthentication.isSelected());
	}
}
