/*
 * Mutable holder of a key and its text, with Lombok getters and setters.
 */
package com.solsavo.lib;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class KeyValue {
    private String key;
    private String text;

    public KeyValue() {
    }

    public KeyValue(String key, String text) {
        this.key = key;
        this.text = text;
    }
}
