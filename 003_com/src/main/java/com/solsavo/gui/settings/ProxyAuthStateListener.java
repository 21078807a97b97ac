/*
 * Keeps the external proxy authentication labels and fields in step with the "requires
 * authentication" checkbox each time its state changes.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProxyAuthStateListener implements ChangeListener {

    private ExternalProxySettingsPanel panel;

    ProxyAuthStateListener(ExternalProxySettingsPanel field) {
        this.panel = Objects.requireNonNull(field);
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Domain label, field and help text need both the checkbox and showDomainEditor, while
        // username and password need only the checkbox; so with authentication ticked but
        // showDomainEditor false, only username and password are enabled.
        panel.lProxyDomain.setEnabled(panel.showDomainEditor && panel.bRequiresAuthentication.isSelected());
        panel.lProxyUsername.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.lProxyPassword.setEnabled(panel.bRequiresAuthentication.isSelected());

        panel.fProxyDomain.setEnabled(panel.showDomainEditor && panel.bRequiresAuthentication.isSelected());
        panel.fProxyUsername.setEnabled(panel.bRequiresAuthentication.isSelected());
        panel.fProxyPassword.setEnabled(panel.bRequiresAuthentication.isSelected());

        panel.lProxyEditorHelp.setEnabled(panel.showDomainEditor && panel.bRequiresAuthentication.isSelected());
    }
}
