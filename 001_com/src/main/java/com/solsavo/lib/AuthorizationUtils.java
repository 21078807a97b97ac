/*
 * Parses HTTP Authorization and authentication challenge header values into small value objects
 * and formats those objects back into header text. Parsing trims the value and splits it at the
 * first space into a scheme and a remainder, then chooses a parser by scheme. Basic credentials
 * are Base64-decoded into user and password, and Bearer tokens are kept raw. Digest, OAuth and
 * unrecognised schemes are scanned by BNFParser into a list of name/value parameters, and any scan
 * error is stored on the object. Formatting rebuilds header text from those parameters, or from
 * the raw value when none were parsed.
 */
package com.solsavo.lib;

import com.xk72.proxy.Fields;
import com.xk72.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

public final class AuthorizationUtils {

	/**
	 * Returns null when there is no Authorization field; otherwise same as parseHeader.
	 */
	public static AuthorizationUtils.Authorization parseFields(Fields fields) throws ParseException {
		String header;
		// The header value is looked up by its field name, and a missing field gives null here.
		if ((header = fields.get("Authorization")) != null)
			return parseHeader(header);
		else
			return null;
	}

	/**
	 * @param authHeader Authentication header value in HTTP header field format
	 * @return Authorization object or a subclass
	 */
	public static AuthorizationUtils.Authorization parseHeader(String authHeader) throws ParseException {
		if (authHeader != null) {
			int i;
			String scheme;
			authHeader = authHeader.trim();
			// The split happens at the first space only, so `Digest realm="a", nonce="b"` gives
			// the scheme "Digest" and the remainder `realm="a", nonce="b"`.
			if ((i = authHeader.indexOf(' ')) != -1) {
				scheme = authHeader.substring(0, i);
				authHeader = authHeader.substring(i + 1);
				if (scheme.equalsIgnoreCase("Basic"))
					return parseBasic(authHeader);
				else if (scheme.equalsIgnoreCase("Digest"))
					return parseGenericAuthorization("Digest", authHeader);
				else if (scheme.equalsIgnoreCase("OAuth"))
					return parseGenericAuthorization("OAuth", authHeader);
				else if (scheme.equalsIgnoreCase("Bearer"))
					return parseBearer(authHeader);
				else
					return parseAuthorization(scheme, authHeader);
			} else {
				// A value with no space has no scheme, so the whole text is kept as the value with
				// a null scheme and no parameters.
				return new AuthorizationUtils.GenericAuthorization(authHeader);
			}
		} else {
			// Unlike parseFields, a null header throws instead of giving null.
			throw new NullPointerException("Authentication header was null");
		}
	}

	/**
	 * Format an Authorization object to an HTTP header value
	 */
	public static String formatAuthorization(AuthorizationUtils.Authorization authorization) {
		// Basic is tested first; UnsupportedAuthorization is a GenericAuthorization, so it takes
		// the generic branch.
		if (authorization instanceof AuthorizationUtils.BasicAuthorization) {
			return encodeBasic((AuthorizationUtils.BasicAuthorization) authorization);
		} else if (authorization instanceof AuthorizationUtils.GenericAuthorization) {
			AuthorizationUtils.GenericAuthorization genericAuthorization;
			// A null parameter list means no parameters were parsed, and the raw value is written
			// back unchanged.
			List<AuthorizationUtils.NameValue> parameters = (genericAuthorization = (AuthorizationUtils.GenericAuthorization) authorization).getParameters();
			if (authorization.getScheme() != null) {
				if (parameters != null) {
					// Parameters are rewritten rather than copied, so `qop=auth` comes out as
					// `qop="auth"` and the original spacing is lost.
					return authorization.getScheme() + " " + formatParameters(parameters);
				} else {
					if (authorization.getValue() != null && authorization.getValue().length() > 0)
						return authorization.getScheme() + " " + authorization.getValue();
					else
						return authorization.getScheme();
				}
			} else {
				// The scheme is null only for a header value that had no space.
				if (parameters != null) {
					return formatParameters(parameters);
				} else {
					if (authorization.getValue() != null && authorization.getValue().length() > 0)
						return authorization.getValue();
					else
						return "";
				}
			}
		} else {
			// A base Authorization object lands here; a null argument fails on getClass with a
			// NullPointerException.
			throw new IllegalArgumentException("Unsupported Authorization: " + authorization.getClass().getName());
		}
	}

	/**
	 * @param challengeHeader Authentication challenge header value in HTTP header field format
	 * @return Challenge object or a subclass
	 */
	public static AuthorizationUtils.GenericChallenge parseChallenge(String challengeHeader) throws ParseException {
		if (challengeHeader != null) {
			int i;
			String scheme;
			challengeHeader = challengeHeader.trim();
			// Only Basic, Digest and OAuth get their parameters parsed; any other scheme keeps its
			// remainder as a raw value in an UnsupportedChallenge.
			if ((i = challengeHeader.indexOf(' ')) != -1) {
				scheme = challengeHeader.substring(0, i);
				challengeHeader = challengeHeader.substring(i + 1);
				if (scheme.equalsIgnoreCase("Basic"))
					return parseGenericChallenge("Basic", challengeHeader);
				else if (scheme.equalsIgnoreCase("Digest"))
					return parseGenericChallenge("Digest", challengeHeader);
				else if (scheme.equalsIgnoreCase("OAuth"))
					return parseGenericChallenge("OAuth", challengeHeader);
				else
					return createUnsupportedChallenge(scheme, challengeHeader);
			} else {
				// Every bare scheme, whether named below or not, becomes an UnsupportedChallenge
				// with a null value.
				if (challengeHeader.equalsIgnoreCase("NTLM"))
					return createUnsupportedChallenge(challengeHeader, null);
				else if (challengeHeader.equalsIgnoreCase("Negotiate"))
					return createUnsupportedChallenge(challengeHeader, null);
				else if (challengeHeader.equalsIgnoreCase("Bearer"))
					return createUnsupportedChallenge(challengeHeader, null);
				else
					return createUnsupportedChallenge(challengeHeader, null);
			}
		} else {
			throw new NullPointerException("Authentication challenge header was null");
		}
	}

	public static String formatChallenge(AuthorizationUtils.Challenge challenge) {
		if (challenge instanceof AuthorizationUtils.GenericChallenge) {
			AuthorizationUtils.GenericChallenge genericChallenge;
			// A challenge with no parameters parsed, such as a bare scheme or an unsupported one,
			// gives back its raw value, as formatAuthorization does.
			if ((genericChallenge = (AuthorizationUtils.GenericChallenge) challenge).getParameters() == null)
				return genericChallenge.getValue() != null && genericChallenge.getValue().length() > 0 ? genericChallenge.getScheme() + " " + genericChallenge.getValue() : genericChallenge.getScheme();
			// For example, scheme "Basic" with the parameter realm=x gives `Basic realm="x"`.
			return genericChallenge.getScheme() + " " + formatParameters(genericChallenge.getParameters());
		} else {
			throw new IllegalArgumentException("Unsupported Challenge: " + challenge.getClass().getName());
		}
	}

	/**
	 * Decodes the credentials, reads them as UTF-8 and splits them at the first colon, so a
	 * password may contain colons. Text without a colon gives a null password. Bad Base64 becomes
	 * a ParseException at offset 0.
	 */
	private static AuthorizationUtils.BasicAuthorization parseBasic(String encoded) throws ParseException {
		String s1;
		byte[] bytes;
		int i;
		try {
			bytes = Base64.getDecoder().decode(encoded);
		} catch (IllegalArgumentException e) {
			throw new ParseException("Invalid Base64 in Basic credentials: " + e.getMessage(), 0);
		}
		if ((i = (s1 = new String(bytes, StandardCharsets.UTF_8)).indexOf(':')) != -1) {
			String userId = s1.substring(0, i);
			String password = s1.substring(i + 1);
			return new AuthorizationUtils.BasicAuthorization(encoded, userId, password);
		} else {
			return new AuthorizationUtils.BasicAuthorization(encoded, s1, null);
		}
	}

	private static String encodeBasic(AuthorizationUtils.BasicAuthorization authorization) {
		// A null password adds no colon, which matches the no-colon case in parseBasic.
		String s = authorization.getUserId() + (authorization.getPassword() != null ? ":" + authorization.getPassword() : "");
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run.
			return "Basic " + Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static AuthorizationUtils.GenericAuthorization parseBearer(String token) {
		return new AuthorizationUtils.GenericAuthorization("Bearer", token);
	}

	private static AuthorizationUtils.GenericAuthorization parseGenericAuthorization(String scheme, String value) {
		AuthorizationUtils.GenericAuthorization authorization = new AuthorizationUtils.GenericAuthorization(scheme, value);
		// Values with no '=' or ',' stay raw with null parameters, so a lone OAuth token is not
		// split.
		if (value.contains("=") || value.contains(",")) {
			BNFParser attributeParser = new BNFParser(value);
			try {
				// Each round reads a name, then either a quoted or plain value after '=', or
				// records a bare name with an empty value, and it stops when no comma follows. For
				// example, `realm="a", qop=auth` gives realm=a and qop=auth. A trailing comma, as
				// in `a=1,`, makes the next readToken reach the end of input and throw, so a=1 is
				// kept and the exception is stored.
				do {
					String name = attributeParser.readToken();
					if (attributeParser.consumeIgnoreCase("=")) {
						String val = attributeParser.readValue();
						authorization.addParameter(name, val);
					} else if (name.length() > 0)
						authorization.addParameter(name, "");
				} while (attributeParser.consumeComma());
			} catch (BNFParser.BNFParseException e) {
				// Parameters read before the error stay on the object.
				authorization.setParseException(e);
			}
		}
		return authorization;
	}

	private static String formatParameters(List<AuthorizationUtils.NameValue> parameters) {
		// Names are written as they are; values are always quoted with inner quotes
		// backslash-escaped, so `a"b` becomes `name="a\"b"`.
		StringBuffer out = new StringBuffer();
		for (AuthorizationUtils.NameValue parameter : parameters) {
			if (out.length() > 0)
				out.append(", ");
			out.append(parameter.getName());
			out.append('=');
			out.append('"');
			out.append(StringUtil.replaceAll(parameter.getValue(), "\"", "\\\""));
			out.append('"');
		}
		return out.toString();
	}

	private static AuthorizationUtils.GenericAuthorization parseAuthorization(String scheme, String value) {
		AuthorizationUtils.GenericAuthorization authorization;
		// For unknown schemes a failed scan throws away any partial parameters and returns an
		// UnsupportedAuthorization holding only the raw value.
		if ((authorization = parseGenericAuthorization(scheme, value)).getParseException() == null)
			return authorization;
		else
			return new AuthorizationUtils.UnsupportedAuthorization(scheme, value);
	}

	private static AuthorizationUtils.GenericChallenge parseGenericChallenge(String scheme, String value) {
		AuthorizationUtils.GenericChallenge challenge = new AuthorizationUtils.GenericChallenge(scheme, value);
		// Unlike the authorization parser, the scan runs even without '=' or ',', so `Basic realm`
		// yields the parameter realm with an empty value and formats back as `Basic realm=""`.
		BNFParser scanner = new BNFParser(value);
		try {
			do {
				String name = scanner.readToken();
				if (scanner.consumeIgnoreCase("=")) {
					challenge.addParameter(name, scanner.readValue());
				} else if (name.length() > 0)
					challenge.addParameter(name, "");
			} while (scanner.consumeComma());
		} catch (BNFParser.BNFParseException e) {
			challenge.setParseException(e);
		}
		return challenge;
	}

	private static AuthorizationUtils.UnsupportedChallenge createUnsupportedChallenge(String scheme, String value) {
		return new AuthorizationUtils.UnsupportedChallenge(scheme, value);
	}

	/**
	 * Lombok builds equals and hashCode from scheme and value only. The subclasses declare none of
	 * their own, so parameters and decoded credentials play no part in equality.
	 */
	@Setter
	@Getter
	@FieldDefaults(level = AccessLevel.PRIVATE)
	@ToString
	@EqualsAndHashCode
	public static class Authorization {
		String scheme;
		/**
		 * Holds the raw text after the scheme; for Basic it is the still-encoded credentials.
		 */
		String value;

		public Authorization(String scheme, String value) {
			this.scheme = scheme;
			this.value = value;
		}
	}

	@Getter
	@Setter
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public static class BasicAuthorization extends AuthorizationUtils.Authorization {
		String userId;
		String password;

		public BasicAuthorization(String base64Encoded, String userId, String password) {
			// The encoded text and the decoded fields are set separately and setters do not
			// resynchronise them; formatAuthorization encodes from userId and password and ignores
			// this value.
			super("Basic", base64Encoded);
			this.userId = userId;
			this.password = password;
		}
	}

	@Getter
	@Setter
	@FieldDefaults(level = AccessLevel.PRIVATE)
	@ToString
	@EqualsAndHashCode
	public abstract static class Challenge {
		String scheme;

		public Challenge(String scheme) {
			this.scheme = scheme;
		}
	}

	@Getter
	@Setter
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public static class GenericAuthorization extends AuthorizationUtils.Authorization {
		/**
		 * This list stays null until the first addParameter call, and formatting treats null as
		 * "use the raw value".
		 */
		List<AuthorizationUtils.NameValue> parameters;
		/**
		 * A non-null value here makes parseAuthorization fall back to UnsupportedAuthorization for
		 * unknown schemes.
		 */
		Exception parseException;

		/**
		 * Used for header values without a space, giving a null scheme.
		 */
		public GenericAuthorization(String value) {
			super(null, value);
		}

		public GenericAuthorization(String scheme, String value) {
			super(scheme, value);
		}

		public void addParameter(String name, String value) {
			if (parameters == null)
				parameters = new ArrayList<>();
			parameters.add(new AuthorizationUtils.NameValue(name, value));
		}
	}

	@Getter
	@Setter
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public static class GenericChallenge extends AuthorizationUtils.Challenge {
		/**
		 * Holds the raw text after the scheme; it is null for bare-scheme challenges.
		 */
		String value;
		List<AuthorizationUtils.NameValue> parameters;
		Exception parseException;

		public GenericChallenge(String scheme, String value) {
			super(scheme);
			this.value = value;
		}

		public void addParameter(String name, String value) {
			if (this.parameters == null) {
				this.parameters = new ArrayList<>();
			}
			this.parameters.add(new AuthorizationUtils.NameValue(name, value));
		}
	}

	@Getter
	@Setter
	@FieldDefaults(level = AccessLevel.PRIVATE)
	@ToString
	@EqualsAndHashCode
	public static class NameValue {
		String name;
		String value;

		public NameValue(String name, String value) {
			// The value is stored without its quotes and escapes, as readValue returned it.
			this.name = name;
			this.value = value;
		}

	}

	@Getter
	@Setter
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public static class UnsupportedAuthorization extends AuthorizationUtils.GenericAuthorization {
		/**
		 * Built with no parameters, so it formats as its scheme followed by the raw value.
		 */
		public UnsupportedAuthorization(String scheme, String value) {
			super(scheme, value);
		}
	}

	@Getter
	@Setter
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public static class UnsupportedChallenge extends AuthorizationUtils.GenericChallenge {
		/**
		 * Never given parameters, so formatChallenge writes it back as its scheme plus any raw
		 * value.
		 */
		public UnsupportedChallenge(String scheme, String value) {
			super(scheme, value);
		}
	}
}
