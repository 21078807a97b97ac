/*
 * Holds the access-control settings: a warn flag that starts true and a list of IP ranges that the
 * getter keeps non-null and free of null entries.
 */
package com.solsavo.config;

import com.solsavo.lib.IPRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AccessControlConfiguration extends AbstractConfiguration {

    private boolean warn = true;
    private List<IPRange> ipRanges = new ArrayList<>();

    /**
     * Replaces a null list with an empty one and removes null entries in place before returning.
     * Callers get the live list, so whatever they change is stored in this object.
     */
    public List<IPRange> getIpRanges() {
        if (ipRanges == null) {
            ipRanges = new ArrayList<>();
        }
        Iterator<IPRange> iter = ipRanges.iterator();
        while (iter.hasNext()) {
            if (iter.next() == null) {
                iter.remove();
            }
        }
        return ipRanges;
    }

}
