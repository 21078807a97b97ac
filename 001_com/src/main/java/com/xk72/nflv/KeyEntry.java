/*
 * Immutable holder pairing an alias with a certificate, a key and a certificate array, read
 * through generated getters.
 */
package com.xk72.nflv;

import java.security.Key;
import java.security.cert.Certificate;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class KeyEntry
{
  @Getter private final String alias;
  @Getter private final Certificate certificate;
  @Getter private final Key privateKey;
  @Getter private final Certificate[] certificates;
}
