/*
 * Holds a lookup table from each certificate store state's ordinal to a case number: LOCKED is 1,
 * UNINITIALISED is 2 and UNLOCKED is 3. Any other slot stays 0.
 */
package com.solsavo.gui.settings;

import com.solsavo.ssl.CertificateStore$CertificateStoreState;

/**
 * Switch table for certificate store states.
 */
final class CertificateStoreStateMap {
    static final int[] $SwitchMap$com$solsavo$ssl$CertificateStore$CertificateStoreState = new int[CertificateStore$CertificateStoreState.values().length];

    static {
        // Each assignment has its own try, so a state constant that is missing at run time costs
        // only its own entry. That slot stays 0 and the other entries are still filled.
        try {
            $SwitchMap$com$solsavo$ssl$CertificateStore$CertificateStoreState[CertificateStore$CertificateStoreState.LOCKED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$ssl$CertificateStore$CertificateStoreState[CertificateStore$CertificateStoreState.UNINITIALISED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$ssl$CertificateStore$CertificateStoreState[CertificateStore$CertificateStoreState.UNLOCKED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
