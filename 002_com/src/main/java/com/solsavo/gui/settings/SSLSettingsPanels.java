/*
 * Creates the four SSL settings panels once, when the holder is built, and hands them out in a
 * fixed order: proxying, server certificates, client certificates, then root certificate.
 */
package com.solsavo.gui.settings;

/**
 * Holder for the SSL Settings panels.
 */
public final class SSLSettingsPanels {
    private final SSLProxyingPanel sslProxyingPanel = new SSLProxyingPanel();
    private final ServerSSLCertificatesSettingsPanel serverCertificatesPanel
        = new ServerSSLCertificatesSettingsPanel();
    private final ClientSSLCertificatesSettingsPanel clientCertificatesPanel
        = new ClientSSLCertificatesSettingsPanel();
    private final RootSSLCertificateSettingsPanel rootCertificatePanel = new RootSSLCertificateSettingsPanel();

    /**
     * Each call returns a new array holding the same panel instances, so changing the array leaves
     * the holder as it is while the panels stay shared.
     */
    public final SettingsPanel[] getSettingsPanels() {
        return new SettingsPanel[] {
            sslProxyingPanel,
            serverCertificatesPanel,
            clientCertificatesPanel,
            rootCertificatePanel
        };
    }
}
