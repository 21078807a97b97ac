package com.solsavo.config;

import java.net.URI;
import java.net.URISyntaxException;

import com.xk72.util.PasswordStringCipher;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * The gist publishing section. The GitHub token is kept encrypted in the configuration and
 * decrypted on first use, as the external proxy password is.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Slf4j
public class GistConfiguration extends AbstractConfiguration {
	private int publishLimit = 100;
	private boolean secret = true;
	private boolean openGist = true;
	private boolean enterpriseGitHub;
	private String enterpriseUrl;
	private String encryptedAuthToken;
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private transient String token;

	public boolean isSecret() {
		return secret;
	}

	/** The serializer's name for isSecret. */
	public Boolean getSecret() {
		return secret;
	}

	public void setSecret(final Boolean secret) {
		this.secret = secret;
	}

	public String getToken() {
		if (token == null && encryptedAuthToken != null) {
			try {
				token = PasswordStringCipher.decrypt(encryptedAuthToken);
			} catch (final RuntimeException e) {
				log.warn("Error decrypting saved GitHub token", e);
				encryptedAuthToken = null;
			}
		}
		return token;
	}

	public void setToken(final String token) {
		encryptedAuthToken = token != null ? PasswordStringCipher.encrypt(token) : null;
		this.token = token;
	}

	/** Parses a GitHub Enterprise location. */
	public static URI parseUri(final String location) throws URISyntaxException {
		return new URI(location);
	}
}
