/*
 * Password store held in a concurrent map for the life of the instance; nothing is written to
 * disk.
 */
package com.solsavo.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InMemoryPasswordStore implements PasswordStore {
    private Map<String, char[]> passwords = new ConcurrentHashMap<>();
    
    @Override
    public final char[] getPassword(String identifier) {
        // Returns the stored array itself, or null for an unknown identifier.
        return passwords.get(identifier);
    }
    
    @Override
    public final void setPassword(String identifier, char[] password) {
        // An existing entry is replaced; a null identifier or password makes ConcurrentHashMap
        // throw NullPointerException.
        passwords.put(identifier, password);
    }
}
