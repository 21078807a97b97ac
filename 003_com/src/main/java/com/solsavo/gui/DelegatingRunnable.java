/*
 * Adapts the certificate table listener to Runnable, so its execute step can be queued wherever a
 * Runnable is expected.
 */
package com.solsavo.gui;

import java.util.Objects;

final class DelegatingRunnable implements Runnable {
    private CertificateTableListener ext;

    DelegatingRunnable(CertificateTableListener ext) {
        this.ext = Objects.requireNonNull(ext);
    }

    @Override
    public final void run() {
        ext.execute();
    }
}
