/*
 * Builds NTLM proxy-authentication messages from a 407 response and checks whether a request
 * already carries NTLM or Negotiate credentials. createAuthResult takes the first NTLM or
 * Negotiate challenge it finds. A challenge with no token is answered with a Type 1 message. A
 * challenge with a token is Base64-decoded as a Type 2 message and answered with a Type 3 built
 * from the configured credentials. The message is returned with its scheme name in an
 * NtlmHandshake.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ExternalProxyConfiguration;

import java.io.IOException;
import java.util.Base64;

import jcifs.ntlmssp.NtlmMessage;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

public final class NtlmProxyAuth implements ProxyAuthScheme {

    public static NtlmHandshake createAuthResult(Fields responseFields,ExternalProxyConfiguration target) throws IOException {
        String authRequest = null;
        String scheme = null;

        String fieldValues[] = responseFields.getFieldValues("Proxy-Authenticate");

        // Without a Proxy-Authenticate header there is nothing to answer, so the result is null.
        if (fieldValues == null) return null;

        for (String value:fieldValues) {
            // A value must be exactly the scheme name or the name followed by a space at that
            // position, so "NTLMX" is skipped; the first match wins.
            if (value.startsWith("NTLM")) {
                if (value.length() == 4) {
                    scheme = "NTLM";
                    break;
                } else if (value.indexOf(' ') == 4) {
                    scheme = "NTLM";
                    authRequest = value.substring(5).trim();
                    break;
                }
            } else if (value.startsWith("Negotiate")) {
                if (value.length() == 9) {
                    scheme = "Negotiate";
                    break;
                } else if (value.indexOf(' ') == 9) {
                    scheme = "Negotiate";
                    authRequest = value.substring(10).trim();
                    break;
                }
            }
        }

        if (scheme == null) return null;

        NtlmMessage result = null;

        Type2Message serverResponse = authRequest != null ? new Type2Message(Base64.getDecoder().decode(authRequest)) : null;
        if (serverResponse == null) {
            result = new Type1Message();
        } else {
            String domain = target.getDomain();
            String username = target.getUsername();
            String password = target.getPassword();

            if (username != null) {
                // A blank domain is taken from the user name: "CORP\alice" or "CORP/alice" gives
                // domain CORP and user alice. Without a separator the domain stays as it was.
                if (domain == null || domain.trim().length() == 0) {
                    int i = username.indexOf('\\');
                    if (i == -1) i = username.indexOf('/');
                    domain = (i != -1) ? username.substring(0,i) : domain;
                    username = (i != -1) ? username.substring(i+1) : username;
                }
            } else {
                // Without a user name no Type 3 message can be built, so null is returned.
                return null;
            }
            result = new Type3Message(serverResponse,password,domain,username,Type3Message.getDefaultWorkstation(),0);
        }

        return new NtlmHandshake(result,scheme);
    }

    public static boolean isNtlmAuthorized(Fields requestFields) {
        String authorization = requestFields.getField("Proxy-Authorization");
        if (authorization != null) return isNtlmOrNegotiate(authorization);
        return false;
    }

    private static boolean isNtlmOrNegotiate(String value) {
        // A trailing space is required, so a bare "NTLM" value does not count.
        if (!value.startsWith("NTLM ") && !value.startsWith("Negotiate ")) return false;
        return true;
    }

    /**
     * True when any one of the values starts with "NTLM " or "Negotiate ".
     */
    public static boolean anyNtlmOrNegotiate(String[] values) {
        for (String value:values) {
            if (isNtlmOrNegotiate(value)) return true;
        }
        return false;
    }

}
