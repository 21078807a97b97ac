/*
 * Holds access-control settings: a warn flag that starts true and a list of IP ranges. The getter
 * tidies the list before returning it, so callers never get a null list or null entries.
 */
package com.solsavo.config;

import com.solsavo.lib.IPRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(
        callSuper = true
)
public class AccessControlConfiguration extends AbstractConfiguration {

    private boolean warn = true;
    private List<IPRange> ipRanges = new ArrayList<>();

    /**
     * Replaces a null list with an empty one, then removes null entries in place through the
     * iterator, so [a, null, b] becomes [a, b]. The list returned is the stored one, so a list
     * that holds nulls must support removal through its iterator.
     */
    public List<IPRange> getIpRanges() {
        if (ipRanges == null) {
            ipRanges = new ArrayList<>();
        }
        // remove null entries
        Iterator<IPRange> iterator = ipRanges.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                iterator.remove();
            }
        }
        return ipRanges;
    }

}
