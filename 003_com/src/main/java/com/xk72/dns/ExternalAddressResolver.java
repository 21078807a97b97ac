package com.xk72.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Setter;

/**
 * Resolves host names with a chosen DNS server (a "dns://host[:port]" URL, asked through the JDK's
 * JNDI DNS provider) instead of the system resolver, for every host or only for the hosts that
 * match the included locations. Answers are kept for the TTL, failures for the negative TTL, both
 * in seconds.
 */
public class ExternalAddressResolver extends AddressResolver {

	private static final class Answer {
		final InetAddress[] addresses;
		final long expires;

		Answer(InetAddress[] addresses, long expires) {
			this.addresses = addresses;
			this.expires = expires;
		}
	}

	private final String url;
	private final Collection<? extends LocationMatch> includedDomains;
	private final Map<String, Answer> answers = new HashMap<>();
	@Setter
	private long ttl = 30;
	@Setter
	private long negativeTtl = 10;

	/**
	 * @param includedDomains the hosts to resolve with the DNS server, or null for every host
	 */
	public ExternalAddressResolver(String url, Collection<? extends LocationMatch> includedDomains) {
		this.url = url;
		this.includedDomains = includedDomains;
	}

	@Override
	protected InetAddress[] lookupAll(String host) throws UnknownHostException {
		if (includedDomains != null && !HostMatcher.matches(new Location(null, host), includedDomains)) {
			return super.lookupAll(host);
		}
		final long now = System.currentTimeMillis();
		synchronized (answers) {
			final Answer answer = answers.get(host);
			if (answer != null && answer.expires > now) {
				if (answer.addresses == null) {
					throw new UnknownHostException(host);
				}
				return answer.addresses.clone();
			}
		}
		InetAddress[] addresses = null;
		try {
			addresses = query(host);
		} finally {
			synchronized (answers) {
				answers.put(host, new Answer(addresses, now + 1000 * (addresses != null ? ttl : negativeTtl)));
			}
		}
		return addresses.clone();
	}

	private InetAddress[] query(String host) throws UnknownHostException {
		// an address literal needs no lookup
		if (host.indexOf(':') >= 0 || host.matches("[0-9.]+")) {
			return InetAddress.getAllByName(host);
		}
		final Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		env.put(Context.PROVIDER_URL, url);
		final List<InetAddress> result = new ArrayList<>();
		try {
			final DirContext ctx = new InitialDirContext(env);
			try {
				final Attributes attributes = ctx.getAttributes(host, new String[] { "A", "AAAA" });
				for (String type : new String[] { "A", "AAAA" }) {
					final Attribute attribute = attributes.get(type);
					if (attribute != null) {
						final NamingEnumeration<?> values = attribute.getAll();
						while (values.hasMore()) {
							result.add(InetAddress.getByName(String.valueOf(values.next())));
						}
					}
				}
			} finally {
				ctx.close();
			}
		} catch (NamingException e) {
			final UnknownHostException u = new UnknownHostException(host + ": " + e.getMessage());
			u.initCause(e);
			throw u;
		}
		if (result.isEmpty()) {
			throw new UnknownHostException(host);
		}
		return result.toArray(new InetAddress[0]);
	}
}
