/*
 * Orders network addresses by raw address length first, so 4-byte IPv4 entries sort before 16-byte
 * IPv6 ones, and then by interface display name, with a null name after any non-null name.
 */
package com.solsavo.network;

import java.util.Comparator;

public final class NetworkAddressComparator implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
    NetworkAddress a1 = (NetworkAddress) o1;
    NetworkAddress a2 = (NetworkAddress) o2;
    byte[] b1 = a1.getAddress().getAddress();
    byte[] b2 = a2.getAddress().getAddress();
    if (b1.length < b2.length) return -1;
    if (b1.length > b2.length) return 1;

    String d1 = a1.getNetworkInterface().getDisplayName();
    String d2 = a2.getNetworkInterface().getDisplayName();
    if (d1 == d2) return 0;
    if (d1 == null) return 1;
    if (d2 == null) return -1;
    return d1.compareTo(d2);
  }

}
