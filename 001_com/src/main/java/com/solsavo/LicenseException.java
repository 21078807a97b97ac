/*
 * Checked exception that carries only a message, with no cause.
 */
package com.solsavo;

class LicenseException extends Exception {
    private static final long serialVersionUID = 1L;

    LicenseException(String message) {
        super(message);
    }
}
