package com.solsavo.gui.settings;

import com.solsavo.config.SslClientCertConfig;

import lombok.Generated;

class CertificateHolder extends SslClientCertConfig {
    private com.xk72.keystore.KeyEntry certificate;

    @Generated
    public final com.xk72.keystore.KeyEntry getCertificate() {
        return certificate;
    }

    @Generated
    public final void setCertificate(com.xk72.keystore.KeyEntry certificate) {
        this.certificate = certificate;
    }
}
