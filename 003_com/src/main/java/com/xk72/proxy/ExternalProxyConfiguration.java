package com.xk72.proxy;

/**
 * An upstream proxy that connections for one protocol go through, with the credentials it asks
 * for.
 */
public interface ExternalProxyConfiguration {

	boolean isActive();

	String getHost();

	int getPort();

	boolean isRequiresAuthentication();

	/**
	 * The NTLM domain; may be empty, when the user name can carry it as "domain\\user".
	 */
	String getDomain();

	String getUsername();

	String getPassword();

	ExternalProxyConfiguration copy();
}
