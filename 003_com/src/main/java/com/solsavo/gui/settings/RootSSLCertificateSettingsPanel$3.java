package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RootSSLCertificateSettingsPanel$3 extends AbstractAction {
    final RootSSLCertificateSettingsPanel outer;

    RootSSLCertificateSettingsPanel$3(RootSSLCertificateSettingsPanel outer, String name) {
        super(name);
        this.outer = outer;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Clears only the pending choice; the configuration changes when save runs.
        this.outer.setRootCertificate(null);
    }
}
