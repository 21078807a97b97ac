/*
 * Mutable name/value pair whose value may be any object. equals and hashCode both use the two
 * fields, and two nulls in the same field compare as equal.
 */
package com.solsavo.lib;

import lombok.Getter;
import lombok.Setter;

/**
 * A name/value pair.
 */
@Getter
@Setter
public class NameValuePair {

    private String name;
    private Object value;

    public NameValuePair(String aName, Object aValue) {
        this.name = aName;
        this.value = aValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof NameValuePair other))
            return false;
        if (name == null ? other.name != null : !name.equals(other.name))
            return false;
        if (value == null ? other.value != null : !value.equals(other.value))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A null field hashes as 43, so pairs that are equal under equals also share a hash code.
        int result = 59 + (name == null ? 43 : name.hashCode());
        return result * 59 + (value == null ? 43 : value.hashCode());
    }

    @Override
    public String toString() {
        return "AbstractFormBodyBuilder.NameValue(name=" + name + ", value=" + value + ")";
    }

}
