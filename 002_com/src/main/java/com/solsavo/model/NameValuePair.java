/*
 * Holds one name and one serializable value and exposes getters only; the no-argument constructor
 * leaves both fields null.
 */
package com.solsavo.model;

import java.io.Serializable;

import lombok.Getter;

@Getter
public final class NameValuePair {

    private String name;

    private Serializable value;

    public NameValuePair() {
    }

    public NameValuePair(String name, Serializable value) {
        this.name = name;
        this.value = value;
    }
}
