/*
 * Keeps the external proxy authentication controls in step with the requires-authentication
 * checkbox on every change event.
 */
package com.solsavo.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ExternalProxyAuthChangeListener implements ChangeListener {
    private ExternalProxySettingsPanel panel;

    ExternalProxyAuthChangeListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        // The username and password labels and fields follow the checkbox alone. The domain label,
        // domain field and editor help also need showDomainEditor to be true. For example, with
        // the checkbox ticked and showDomainEditor false, username and password are enabled but
        // the domain controls stay disabled.
        this.panel.lProxyDomain.setEnabled(this.panel.showDomainEditor && this.panel.bRequiresAuthentication.isSelected());
        this.panel.lProxyUsername.setEnabled(this.panel.bRequiresAuthentication.isSelected());
        this.panel.lProxyPassword.setEnabled(this.panel.bRequiresAuthentication.isSelected());
        this.panel.fProxyDomain.setEnabled(this.panel.showDomainEditor && this.panel.bRequiresAuthentication.isSelected());
        this.panel.fProxyUsername.setEnabled(this.panel.bRequiresAuthentication.isSelected());
        this.panel.fProxyPassword.setEnabled(this.panel.bRequiresAuthentication.isSelected());
        this.panel.lProxyEditorHelp.setEnabled(this.panel.showDomainEditor && this.panel.bRequiresAuthentication.isSelected());
    }
}
