/*
 * Mutable settings holder with Lombok getters and setters. setAuthSchemes also derives
 * ntlmSchemeNames from the entries that are known, and ntlmSchemeNames has no setter of its own.
 * The copy constructor copies only names into a new list, clones headerValues, and shares the same
 * authSchemes list, leaving credentials and ntlmSchemeNames null.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ssl.CipherSuite;
import com.xk72.proxy.ssl.ProtocolVersion;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class ProxySettings {
	private String userName;
	private String password;
	private String domain;
	private String workstation;
	private java.util.List<String> names;
	private CipherSuite[] headerValues;
	private java.util.List<ProtocolVersion> authSchemes;
	@Setter(AccessLevel.NONE)
	private java.util.List<String> ntlmSchemeNames;
	
	public ProxySettings() {
	}
	
	public ProxySettings(ProxySettings clone) {
		this.names = clone.names == null ? null : new ArrayList<String>(clone.names);
		this.headerValues = clone.headerValues == null ? null : clone.headerValues.clone();
		this.authSchemes = clone.authSchemes;
	}
	
	public final void setAuthSchemes(java.util.List<ProtocolVersion> authSchemes) {
		this.authSchemes = authSchemes;
		if (authSchemes != null) {
			ntlmSchemeNames =
				authSchemes.stream().filter(ProtocolVersion::isKnown)
					.map(ProtocolVersion::getName)
					.collect(java.util.stream.Collectors.toList());
		} else {
			ntlmSchemeNames = null;
		}
	}

	@Override
	public final String toString() {
		// Returns null rather than text when no auth schemes are set.
		if (authSchemes == null) {
			return null;
		}
		return authSchemes + " " + Arrays.toString(headerValues);
	}
}
