/*
 * Contract for reading and writing passwords by identifier, with failures reported as
 * PasswordStoreException.
 */
package com.solsavo.store;

public interface PasswordStore {
    char[] getPassword(String identifier) throws PasswordStoreException;
    
    void setPassword(String identifier, char[] password) throws PasswordStoreException;
}
