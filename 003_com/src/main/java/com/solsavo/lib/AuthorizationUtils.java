/*
 * Turns Authorization and WWW-Authenticate header values into typed objects and back into header
 * text. parseHeader trims the value, splits it at the first space into scheme and rest, and picks
 * a parser by scheme, ignoring case. Basic is Base64-decoded into a user id and password. Digest
 * and OAuth are read as comma-separated name=value parameters through BNFParser. Bearer keeps its
 * raw value, and other schemes are parsed generically, becoming UnsupportedAuthorization if that
 * parsing fails. Challenges follow the same split, and the format methods rebuild header text,
 * writing every parameter value in quotes.
 */
package com.solsavo.lib;

import com.xk72.proxy.Fields;
import com.xk72.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

public final class AuthorizationUtils {

    /**
     * Returns null when the fields have no Authorization header; otherwise returns parseHeader's
     * result, which is itself null for Basic credentials that are not valid Base64.
     */
    public static Authorization parseFields(Fields fields) {
        String authHeader;
        if ((authHeader = fields.get("Authorization")) != null)
            return parseHeader(authHeader);
        else return null;
    }

    /**
     * Parses the value of an <code>Authorization</code> header.
     *
     * @throws NullPointerException If the authHeader is <code>null</code>.
     */
    public static Authorization parseHeader(String authHeader) {
        if (authHeader == null) throw new NullPointerException("Authentication header was null");

        // Trimming first means a header such as "  Basic abc" still splits at the space after the
        // scheme rather than at a leading space.
        authHeader = authHeader.trim();
        int i;
        // A value with no space, such as a bare "Negotiate", is passed whole to the one-argument
        // GenericAuthorization constructor.
        if ((i = authHeader.indexOf(' ')) != -1) {
            String scheme = authHeader.substring(0, i);
            String value = authHeader.substring(i + 1);
            if (scheme.equalsIgnoreCase("Basic"))
                return parseBasic(value);
            else if (scheme.equalsIgnoreCase("Digest"))
                return parseGeneric("Digest", value);
            else if (scheme.equalsIgnoreCase("OAuth"))
                return parseGeneric("OAuth", value);
            else if (scheme.equalsIgnoreCase("Bearer"))
                return parseBearer(value);
            else
                return parseOrUnsupported(scheme, value);
        } else
            return new GenericAuthorization(authHeader);
    }

    /**
     * Formats an authorization as the value of an <code>Authorization</code> header.
     */
    public static String formatAuthorization(Authorization authorization) {
        // UnsupportedAuthorization is returned by parseOrUnsupported as a GenericAuthorization, so
        // it is formatted by the generic branch below.
        if (authorization instanceof BasicAuthorization) {
            return formatBasic((BasicAuthorization) authorization);
        } else if (authorization instanceof GenericAuthorization) {
            GenericAuthorization cast = (GenericAuthorization) authorization;
            Authorization gen = cast;
            List<NameValue> parameters = cast.getParameters();
            // A parameter list wins over the raw value, so a parsed Digest header is rebuilt in
            // normalised form: realm=x comes back as realm="x".
            if (gen.getScheme() != null) {
                if (parameters != null)
                    return gen.getScheme() + " " + formatParameters(parameters);
                else if (gen.getValue() != null && gen.getValue().length() > 0)
                    return gen.getScheme() + " " + gen.getValue();
                else
                    return gen.getScheme();
            } else {
                if (parameters != null)
                    return formatParameters(parameters);
                else if (gen.getValue() != null && gen.getValue().length() > 0)
                    return gen.getValue();
                else
                    return "";
            }
        } else
            throw new IllegalArgumentException("Unsupported Authorization: " + authorization.getClass().getName());
    }

    /**
     * Parses the value of a <code>WWW-Authenticate</code> challenge header.
     *
     * @throws NullPointerException If challenge is <code>null</code>.
     */
    public static GenericChallenge parseChallenge(String challenge) {
        if (challenge == null)
            throw new NullPointerException("Authentication challenge header was null");
        challenge = challenge.trim();
        int i;
        // As in parseHeader, only the first space separates the scheme; the rest, spaces included,
        // is the value.
        if ((i = challenge.indexOf(' ')) != -1) {
            String scheme = challenge.substring(0, i);
            String value = challenge.substring(i + 1);
            if (scheme.equalsIgnoreCase("Basic"))
                return parseGenericChallenge("Basic", value);
            else if (scheme.equalsIgnoreCase("Digest"))
                return parseGenericChallenge("Digest", value);
            else if (scheme.equalsIgnoreCase("OAuth"))
                return parseGenericChallenge("OAuth", value);
            else
                return unsupportedChallenge(scheme, value);
        } else if (challenge.equalsIgnoreCase("NTLM"))
            return unsupportedChallenge(challenge, null);
        else if (challenge.equalsIgnoreCase("Negotiate"))
            return unsupportedChallenge(challenge, null);
        else if (challenge.equalsIgnoreCase("Bearer"))
            return unsupportedChallenge(challenge, null);
        else
            return unsupportedChallenge(challenge, null);
    }

    /**
     * Returns a formatted string representing the authorization challenge.
     */
    public static String formatChallenge(Challenge challenge) {
        if (challenge instanceof GenericChallenge) {
            GenericChallenge cast = (GenericChallenge) challenge;
            // With no parameters parsed (a bare or unsupported scheme) the raw value is written
            // back, as formatAuthorization does. An empty parameter list still leaves a space
            // after the scheme.
            if (cast.getParameters() == null)
                return cast.getValue() != null && cast.getValue().length() > 0 ? cast.getScheme() + " " + cast.getValue() : cast.getScheme();
            return cast.getScheme() + " " + formatParameters(cast.getParameters());
        } else
            throw new IllegalArgumentException("Unsupported Challenge: " + challenge.getClass().getName());
    }

    private static BasicAuthorization parseBasic(String value) {
        byte[] decoded;
        try {
            // An invalid Base64 value yields null instead of an exception, so a Basic header can
            // make parseHeader return null.
            decoded = Base64.getDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Credentials are decoded as UTF-8 and split at the first colon, so "bob:a:b" gives user
        // "bob" and password "a:b". With no colon the whole text is the user id and the password
        // is null.
        String raw = new String(decoded, StandardCharsets.UTF_8);
        int i;
        if ((i = raw.indexOf(':')) != -1)
            return new BasicAuthorization(value, raw.substring(0, i), raw.substring(i + 1));
        else
            return new BasicAuthorization(value, raw, null);
    }

    private static String formatBasic(BasicAuthorization auth) {
        String raw = auth.getUserId() + ":" + auth.getPassword();
        try {
            // UTF-8 is always available in Java, so the checked exception is only rewrapped.
            return "Basic " + Base64.getEncoder().encodeToString(raw.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static GenericAuthorization parseBearer(String value) {
        return new GenericAuthorization("Bearer", value);
    }

    private static GenericAuthorization parseGeneric(String scheme, String value) {
        GenericAuthorization auth = new GenericAuthorization(scheme, value);
        // A value with neither = nor a comma, such as a single token, gets no parameter list;
        // formatAuthorization then writes the raw value back unchanged.
        if (value.contains("=") || value.contains(",")) {
            BNFParser p = new BNFParser(value);
            try {
                // Each round reads a name, then either "=value" or nothing. A bare name is stored
                // with an empty value, and an empty name, as between two adjacent commas, is
                // skipped. The loop stops when no comma follows.
                while (true) {
                    String name = p.readToken();
                    if (p.acceptLiteral("="))
                        auth.addParameter(name, p.readValue());
                    else if (name.length() > 0)
                        auth.addParameter(name, "");

                    if (!p.consumeComma())
                        break;
                }
            } catch (BNFParseException e) {
                // The error is stored rather than thrown, so parameters read before it are kept.
                // For example, a trailing comma makes readToken reach the end of input.
                auth.setParseException(e);
            }
        }
        return auth;
    }

    private static String formatParameters(List<NameValue> parameters) {
        StringBuilder b = new StringBuilder();
        for (NameValue pair : parameters) {
            if (b.length() > 0)
                b.append(", ");
            // Each value is quoted, with any inner double quotes backslash-escaped: a value a"b is
            // written as name="a\"b".
            b.append(pair.getName()).append('=').append('"').append(StringUtil.replaceAll(pair.getValue(), "\"", "\\\"")).append('"');
        }
        return b.toString();
    }

    private static GenericAuthorization parseOrUnsupported(String scheme, String value) {
        GenericAuthorization auth = parseGeneric(scheme, value);
        // An unknown scheme is downgraded to UnsupportedAuthorization only when parameter parsing
        // failed; one that parses stays a GenericAuthorization.
        return auth.getParseException() == null ? auth : new UnsupportedAuthorization(scheme, value);
    }

    private static GenericChallenge parseGenericChallenge(String scheme, String value) {
        // Unlike parseGeneric, this parses even without = or a comma, so "Basic realm" gives a
        // parameter realm with an empty value. An empty value hits end of input and records a
        // parse exception.
        GenericChallenge chal = new GenericChallenge(scheme, value);
        BNFParser p = new BNFParser(value);
        try {
            while (true) {
                String name = p.readToken();
                if (p.acceptLiteral("="))
                    chal.addParameter(name, p.readValue());
                else if (name.length() > 0)
                    chal.addParameter(name, "");

                if (!p.consumeComma())
                    break;
            }
        } catch (BNFParseException e) {
            chal.setParseException(e);
        }
        return chal;
    }

    private static UnsupportedChallenge unsupportedChallenge(String scheme, String value) {
        return new UnsupportedChallenge(scheme, value);
    }

}
