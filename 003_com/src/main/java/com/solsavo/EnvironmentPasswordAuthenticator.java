/*
 * Supplies the secure store password without prompting, reading it from the process environment
 * and falling back to a JVM system property of the same name. Only ASK mode and only the first
 * attempt are served. Other modes throw, and any retry throws rather than offering the same
 * password a second time. A null return means neither source was set.
 */
package com.solsavo;

import com.solsavo.security.AuthenticationRequest;
import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.PasswordAuthenticator.Mode;
import com.solsavo.security.PasswordAuthenticatorException;
import com.solsavo.security.PasswordCredential;

import java.util.Objects;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class EnvironmentPasswordAuthenticator implements PasswordAuthenticator {

  EnvironmentPasswordAuthenticator(CharlesContext context) {
    // The context is only null-checked, not kept.
    Objects.requireNonNull(context);
  }

  @Override
  @SneakyThrows
  @Nullable
  public PasswordCredential authenticate(@NonNull String secureStoreFile, @NonNull Mode mode, int attemptCount,
      @NonNull AuthenticationRequest request) {
    if (mode != Mode.ASK) {
      throw new PasswordAuthenticatorException("Unsupported mode: " + mode);
    }
    // attemptCount 0 is the first try; any later count falls through to the throw at the end.
    if (attemptCount == 0) {
      String password = System.getenv("CHARLES_SECURE_STORE_PASSWORD");
      if (password == null) {
        password = System.getProperty("CHARLES_SECURE_STORE_PASSWORD");
      }
      if (password != null) {
        return new PasswordCredential(password.toCharArray(), false, false, false);
      }
      return null;
    }
    throw new PasswordAuthenticatorException("Multiple attempts are not supported");
  }

  @Override
  public boolean supports(@NonNull Mode mode) {
    return mode == Mode.ASK;
  }

}
