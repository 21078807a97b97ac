package com.solsavo.gui.settings;

import com.solsavo.config.SslClientCertConfig;

import lombok.Generated;

class CertificateHolder extends SslClientCertConfig {
    private com.xk72.ssl.CertificateEntry certificate;

    @Generated
    public final com.xk72.ssl.CertificateEntry getCertificate() {
        return certificate;
    }

    @Generated
    public final void setCertificate(com.xk72.ssl.CertificateEntry certificate) {
        this.certificate = certificate;
    }
}
