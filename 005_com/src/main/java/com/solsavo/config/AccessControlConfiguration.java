/*
 * Holds access-control settings: a warn flag that defaults to true, and a list of IP ranges whose
 * getter repairs the list before returning it.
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
public class AccessControlConfiguration extends BaseConfiguration {

  private boolean warn = true;

  private List<IPRange> ipRanges = new ArrayList<>();

  /**
   * Returns the IP ranges, creating the list if missing and dropping null entries.
   */
  public List<IPRange> getIpRanges() {
    // A null list, such as one stored through the setter, is replaced here, so callers never
    // receive null.
    if (ipRanges == null) ipRanges = new ArrayList<>();
    for (Iterator<IPRange> it = ipRanges.iterator(); it.hasNext(); ) {
      if (it.next() == null) it.remove();
    }
    return ipRanges;
  }

}
