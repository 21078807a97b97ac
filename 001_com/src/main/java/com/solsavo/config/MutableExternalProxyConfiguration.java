package com.solsavo.config;

import com.xk72.proxy.MutableConnectionInfo;
import com.xk72.util.PasswordStringCipher;
import lombok.Generated;

public final class MutableExternalProxyConfiguration implements MutableConnectionInfo, Cloneable {
	private transient String decryptedPassword;
	private String encryptedPassword;
	private boolean active, requiresAuthentication;
	private String host;
	private int port;
	private String domain;
	private String username;
	@Override public final MutableConnectionInfo copy() {
		try {
			return (MutableConnectionInfo)clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	@Override public final String getDecryptedPassword() {
		if (encryptedPassword == null) {
			return null;
		}
		if (decryptedPassword == null) {
			try {
				decryptedPassword = PasswordStringCipher.decrypt(encryptedPassword);
			} catch (final RuntimeException e) {
				ExternalProxyConfiguration2.logger.warn("Error decrypting saved proxy password",e);
				encryptedPassword = null; //abandon bad encrypted passwords
				decryptedPassword = null;
			}
		}
		return decryptedPassword;
	}
	@Override public final void setPassword(String password) {
		encryptedPassword = PasswordStringCipher.encrypt(password);
		this.decryptedPassword = password;
	}
	@Generated public MutableExternalProxyConfiguration() {}
	@Override @Generated public final boolean isActive() { return active; }
	@Override @Generated public final boolean isRequiresAuthentication() { return requiresAuthentication; }
	@Override @Generated public final String getHost() { return host; }
	@Override @Generated public final int getPort() { return port; }
	@Override @Generated public final String getDomain() { return domain; }
	@Override @Generated public final String getUsername() { return username; }
	@Generated public final String getEncryptedPassword() { return encryptedPassword; }
	@Override @Generated public final void setActive(boolean active) { this.active = active; }
	@Override @Generated public final void setRequiresAuthentication(boolean requiresAuthentication) { this.requiresAuthentication = requiresAuthentication; }
	@Override @Generated public final void setHost(String host) { this.host = host; }
	@Override @Generated public final void setPort(int port) { this.port = port; }
	@Override @Generated public final void setDomain(String domain) { this.domain = domain; }
	@Override @Generated public final void setUsername(String username) { this.username = username; }
	@Generated public final void setEncryptedPassword(String encryptedPassword) { this.encryptedPassword = encryptedPassword; }
	@Override @Generated public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof MutableExternalProxyConfiguration other)) {
			return false;
		}
		if (isActive() != other.isActive()) {
			return false;
		}
		if (isRequiresAuthentication() != other.isRequiresAuthentication()) {
			return false;
		}
		if (getPort() != other.getPort()) {
			return false;
		}
		final String thisHost = getHost();
		final String otherHost = other.getHost();
		if (thisHost == null ? otherHost != null : !thisHost.equals(otherHost)) {
			return false;
		}
		final String thisDomain = getDomain();
		final String otherDomain = other.getDomain();
		if (thisDomain == null ? otherDomain != null : !thisDomain.equals(otherDomain)) {
			return false;
		}
		final String thisUsername = getUsername();
		final String otherUsername = other.getUsername();
		if (thisUsername == null ? otherUsername != null : !thisUsername.equals(otherUsername)) {
			return false;
		}
		final String thisEncryptedPassword = getEncryptedPassword();
		final String otherEncryptedPassword = other.getEncryptedPassword();
		if (thisEncryptedPassword == null ? otherEncryptedPassword != null : !thisEncryptedPassword.equals(otherEncryptedPassword)) {
			return false;
		}
		return true;
	}
	@Override @Generated public final int hashCode() {
		int result = ((59 + (isActive() ? 79 : 97)) * 59 + (isRequiresAuthentication() ? 79 : 97)) * 59 + getPort();
		final String thisHost = getHost();
		result = result * 59 + (thisHost == null ? 43 : thisHost.hashCode());
		final String thisDomain = getDomain();
		result = result * 59 + (thisDomain == null ? 43 : thisDomain.hashCode());
		final String thisUsername = getUsername();
		result = result * 59 + (thisUsername == null ? 43 : thisUsername.hashCode());
		final String thisEncryptedPassword = getEncryptedPassword();
		return result * 59 + (thisEncryptedPassword == null ? 43 : thisEncryptedPassword.hashCode());
	}
	@Override @Generated public final String toString() {
		return "ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl(active=" + isActive()
				+ ", requiresAuthentication=" + isRequiresAuthentication() + ", host=" + getHost() + ", port=" + getPort() + ", domain=" + getDomain()
				+ ", username=" + getUsername() + ", decryptedPassword=" + (decryptedPassword == null ? null : "****") + ", encryptedPassword=" + getEncryptedPassword() + ")";
	}
}
