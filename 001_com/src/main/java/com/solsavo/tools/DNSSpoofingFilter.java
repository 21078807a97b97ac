/*
 * Proxy filter that reroutes requests whose location matches an enabled DNS spoof to the spoof's
 * address. The update method rebuilds the active entry list from the configuration. The address
 * and URL callbacks then look up a match and replace the event's remote address, first through the
 * connection's resolver and otherwise through the proxy manager's DNS resolver. A successful
 * reroute tags the event with the tool name.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http2.Http2ProxyHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

final class DNSSpoofingFilter extends ProxyAdapter implements CharlesToolFilter {

  private List<DNSSpoof> dnsEntries;
  private DNSSpoofingTool tool;

  DNSSpoofingFilter(DNSSpoofingTool tool) {
    this.tool = tool;
  }
  
  @Override
  public final void update(ConfigInitializer config) {
    // take the list from the spoofs configuration and turn it into a list of enabled entries      
    dnsEntries = new ArrayList<DNSSpoof>();
    DNSSpoof spoof;
    for (DNSSpoof entry : ((DnsSpoofingConfiguration) config).getSpoofs()) {
      spoof = entry;
      if (spoof.isEnabled() && spoof.getName() != null && spoof.getName().length() > 0 && spoof.getAddress() != null && spoof.getAddress().length() > 0) {
        dnsEntries.add(spoof);
      }
    }
  }

  @Override
  @SneakyThrows
  public final void receivedRequestAddress(ProxyEvent event) {
    // Push promises for locations that match a spoof are disabled before any rerouting, with the
    // given message as the reason.
    Http2ProxyHandler.applyPushPromiseFilter(event, dnsEntries, "Push promise disabled due to matching DNS Spoofing locations.");

    // A null result means no spoof matches this request's location, so the event passes through
    // unchanged.
    DNSSpoof entry = com.xk72.common.net.LocationMatchUtils.findMatch(event.toLocation(), dnsEntries);
    if (entry != null) {
      try {
        String address = entry.getAddress();  
        // If the event already targets a host whose name equals the spoof address, the method
        // returns early, and no tag is added.
        if (event.getRemoteAddress() != null && address.equals(event.getRemoteAddress().getHostName())) {
          return; // same DNS entry, no need to interfere
        }
        
        Connection connection = event.getConnection();
        if (connection != null) {
          // The connection's own resolution is tried first. A non-null address is applied and
          // tagged, and the method returns without recording a DNS duration.
          InetAddress ia = connection.resolve(address);
          if (ia != null) {
            event.setRemoteAddress(ia);
            event.addTag(tool.getName());
            return;
          }
        }
        
        // fall back to resolving the address
        long start = System.currentTimeMillis();
        try {
          event.setRemoteAddress(tool.context.getProxyManager().getDnsResolver().resolve(address));
        } finally {
          event.setDnsDuration(System.currentTimeMillis() - start);
        }
        
        event.addTag(tool.getName());
      } catch (Exception ex) {
        throw new ProxyException(ex);
      }
    }
  }

  @Override
  public final void receivedRequestURL(ProxyEvent event) {
    // URL events run the same logic, so a spoof is applied at this stage as well as when the
    // address is received.
    receivedRequestAddress(event);
  }

  @Override
  public final int getOrder() {
    return 70;
  }

}
