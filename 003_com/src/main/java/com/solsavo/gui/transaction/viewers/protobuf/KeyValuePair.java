/*
 * Pairs a key with a value of any types. Lombok generates getters only, so neither part can be
 * changed after construction, and either part may be null.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import lombok.Getter;

/**
 * A simple tuple.
 */
public final class KeyValuePair<K, V> {

    // INSTANCE MEMBERS

    @Getter
    private K key;

    @Getter
    private V value;


    // CONSTRUCTORS

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

}
