/*
 * Redirects matching proxied requests to a spoof address. update keeps only spoofs that are
 * enabled and have a non-empty name and address. receivedRequestAddress, also run from
 * receivedRequestURL, looks up a matching spoof, gives the event its address, and tags the event
 * with the tool's name.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.xk72.common.net.HostMatcher;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http2.Http2ProxyHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

@RequiredArgsConstructor
final class DnsSpoofingFilter extends ProxyAdapter implements CharlesToolFilter {

	private final DNSSpoofingTool tool;
	/**
	 * This list is built locally and then swapped in whole, and volatile makes request threads see
	 * a finished list.
	 */
	private volatile List<DnsSpoof> activeSpoofs;

	@Override
	public final void update(ConfigInitializer configuration) {
		List<DnsSpoof> activeSpoofs = new ArrayList<>();
		for (DnsSpoof spoof : ((DnsSpoofingConfiguration) configuration).getSpoofs())
			if (spoof.isEnabled() && spoof.getName() != null && spoof.getName().length() > 0 && spoof.getAddress() != null && spoof.getAddress().length() > 0)
				activeSpoofs.add(spoof);
		this.activeSpoofs = activeSpoofs;
	}

	@Override
	@SneakyThrows
	public final void receivedRequestAddress(ProxyEvent proxyEvent) {
		// Push promises are disabled for matching locations before the host match itself is done.
		Http2ProxyHandler.disablePushPromiseFor(proxyEvent, activeSpoofs, "Push promise disabled due to matching DNS Spoofing locations.");
		DnsSpoof dnsSpoof;
		if ((dnsSpoof = HostMatcher.findMatch(proxyEvent.toLocation(), activeSpoofs)) != null) {
			try {
				String replacement = dnsSpoof.getAddress();
                // Nothing changes when the remote address's host name already equals the spoof
                // address.
                if (proxyEvent.getRemoteAddress() != null && replacement.equals(proxyEvent.getRemoteAddress().getHostName())) return;
				Connection connection = proxyEvent.getConnection();
				InetAddress address;
				// An address the connection already holds for this host is reused. Otherwise the
				// proxy's resolver looks it up, and the lookup time is recorded even when the
				// lookup throws.
				if (connection != null && (address = connection.findAddressByHost(replacement)) != null) {
					proxyEvent.setRemoteAddress(address);
					fixOriginalHost(proxyEvent);
					proxyEvent.addTag(tool.getName());
				} else {
					long start = System.currentTimeMillis();
					try {
						proxyEvent.setRemoteAddress(tool.context.getProxyManager().getDnsResolver().resolve(replacement));
					} finally {
						proxyEvent.setDnsDuration(System.currentTimeMillis() - start);
					}
					fixOriginalHost(proxyEvent);
					proxyEvent.addTag(tool.getName());
				}
			} catch (Exception e) {
				// Any failure, including a failed lookup, is rethrown wrapped in ProxyException.
				throw new ProxyException(e);
			}
		}
	}

	@Override
	public final void receivedRequestURL(ProxyEvent proxyEvent) {
		receivedRequestAddress(proxyEvent);
	}

	/**
	 * Only the first original host is kept, so a second redirect does not overwrite the real one.
	 */
	private static void fixOriginalHost(ProxyEvent proxyEvent) {
		if (proxyEvent.getOriginalHost() == null)
			proxyEvent.setOriginalHost(proxyEvent.getHost());
	}

	@Override
	public final int getOrder() {
		// This is the filter's position among the proxy's filters.
		return 70;
	}

}
