/*
 * Pairs a client SSL certificate configuration with the location it applies to and an enabled
 * flag. Both clone() and copy() return the result of Object.clone.
 */
package com.solsavo.config;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Data;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A client SSL certificate and the location it applies to.
 */
@Data
@SuppressWarnings("unused")
public class ClientSSLCertificate implements LocationMatch {
	private Location location;
	private boolean enabled = true;
	/**
	 * May be null when no certificate is set.
	 */
	private com.solsavo.ssl.@Nullable CertificateConfiguration certificate;

	@Override
	public String toString() {
		return "ClientSSLCertificatesConfiguration.ClientSSLCertificate(location=" + getLocation() + ", enabled="
			+ isEnabled() + ", certificate=" + getCertificate() + ")";
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public final LocationMatch copy() {
		try {
			// Object.clone copies each field as it is, so the copy shares the same Location and
			// certificate objects.
			return (ClientSSLCertificate)super.clone();
		} catch (CloneNotSupportedException e) {
			// When cloning is not supported, copy() returns null.
			return null;
		}
	}
}
