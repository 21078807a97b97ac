/*
 * Builds NTLM messages answering a proxy's authentication challenge and detects NTLM or Negotiate
 * schemes in headers. createAuthResponse takes the first Proxy-Authenticate value naming NTLM or
 * Negotiate: a bare scheme produces a Type 1 message, while a scheme followed by base64 data is
 * decoded as a Type 2 challenge and answered with a Type 3 message built from the connection info.
 * It returns null when the header is missing, no usable scheme is found, or no user name is
 * available.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ConnectionInfo;
import com.xk72.proxy.Fields;

import java.util.Base64;

import jcifs.ntlmssp.NtlmMessage;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

public final class ProxyAuthenticator implements ProxyAuthentication {
	
	public static AuthorizationResponse createAuthResponse(
		com.xk72.proxy.Fields proxyAuthenticateHeader,
		ConnectionInfo connectionInfo) {
		
		String authorizationScheme = null;
		String ntlmMessage = null;
		
		
		String[] values = proxyAuthenticateHeader.getFieldValues("Proxy-Authenticate");
		if (values == null) {
			return null;
		}
		
		os: for (String authenticate : values) {
			// The scheme must be the whole value or be followed by a space, so a value such as
			// "NTLMX" is skipped.
			if (authenticate.startsWith("NTLM")) {
				if (authenticate.length() == 4) {
					authorizationScheme = "NTLM";
					break os;
				} else if (authenticate.indexOf(' ') == 4) {
					authorizationScheme = "NTLM";
					ntlmMessage = authenticate.substring(5).trim();
					break os;
				}
			} else if (authenticate.startsWith("Negotiate")) {
				if (authenticate.length() == 9) {
					authorizationScheme = "Negotiate";
					break os;
				} else if (authenticate.indexOf(' ') == 9) {
					authorizationScheme = "Negotiate";
					ntlmMessage = authenticate.substring(10).trim();
					break os;
				}
			}
		}

		if (authorizationScheme == null) {
			return null;
		}
		
		NtlmMessage t3, t2 = null;
		if (ntlmMessage != null) {
			t2 = new Type2Message(Base64.getDecoder().decode(ntlmMessage));
		}
		if (t2 == null) {
			t3 = new Type1Message();
		} else {
			// Domain, user and password are taken from the connection info's path, query and
			// method, in that order.
			String domain = connectionInfo.getPath();
			String username = connectionInfo.getQuery();
			final String password = connectionInfo.getMethod();
			
			if (username != null && (domain == null || domain.trim().length() == 0)) {
				int domainBreakIndex;
				if ((domainBreakIndex = username.indexOf('\\')) == -1) {
					domainBreakIndex = username.indexOf('/');
				}
				domain = domainBreakIndex != -1 ? username.substring(0, domainBreakIndex) : domain;
				username = domainBreakIndex != -1 ? username.substring(domainBreakIndex + 1) : username;
			}
			if (username == null) {
				return null;
			}
			t3 = new Type3Message((Type2Message) t2, password, domain, username,
					Type3Message.getDefaultWorkstation(), 0);
		}
		
		return new AuthorizationResponse(t3, authorizationScheme);
	}
	
	public static boolean hasNtlmAuthorization(Fields headers) {
		String authorizationHeader;
		if ((authorizationHeader = headers.getField("Proxy-Authorization")) != null) {
			return isNtlmScheme(authorizationHeader);
		}
		return false;
	}
	
	private static boolean isNtlmScheme(String schemeHeader) {
		// Requires a space after the scheme, so bare scheme names do not match here.
		if (schemeHeader.startsWith("NTLM ") || schemeHeader.startsWith("Negotiate ")) {
			return true;
		}
		return false;
	}
	
	public static boolean containsNtlmScheme(String[] authenticate) {
		for (String schemeHeader : authenticate) {
			// Bare "NTLM" or "Negotiate" values also count here.
			if (isNtlmScheme(schemeHeader) || schemeHeader.equals("NTLM") || schemeHeader.equals("Negotiate")) {
				return true;
			}
		}
		return false;
	}
	
}
