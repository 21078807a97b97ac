/*
 * Checked exception for password store failures, built from a message, a cause, or both.
 */
package com.solsavo.store;

public class PasswordStoreException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public PasswordStoreException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public PasswordStoreException(String message) {
        super(message);
    }
    
    public PasswordStoreException(Throwable cause) {
        super(cause);
    }
}
