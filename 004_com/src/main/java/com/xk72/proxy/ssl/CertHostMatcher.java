package com.xk72.proxy.ssl;

import java.net.InetAddress;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Hostname verification for remote server certificates.
 *
 * A host that is an IP literal is matched against the iPAddress subjectAltNames only. Other hosts are matched
 * against the dNSName subjectAltNames or, when there are none, the common names in the certificate subject.
 * Wildcards match exactly one label in the leftmost position. Names are compared case-insensitively.
 */
public final class CertHostMatcher {

  public static boolean matches(X509Certificate certificate, String host) {
    // Both the host and each candidate name are normalized, so case, a trailing dot or IPv6
    // brackets never affect a match.
    String h = normalize(host);

    Collection<List<?>> sans = subjectAltNames(certificate);

    InetAddress hostIp = parseIp(h);
    // An IP literal host never falls back to dNSName or CN names; with no matching iPAddress entry
    // the result is false.
    if (hostIp != null) {
      for (List<?> san : sans) {
        if (nameType(san) == 7) { // iPAddress
          // Both sides are compared as parsed addresses, so different textual forms of one IPv6
          // address still match.
          InetAddress certIp = parseIp((String)san.get(1));
          if (hostIp.equals(certIp)) {
            return true;
          }
        }
      }
      return false;
    }

    List<String> dnsNames = new ArrayList<>();
    for (List<?> san : sans) {
      if (nameType(san) == 2) { // dNSName
        dnsNames.add((String)san.get(1));
      }
    }
    // Common names are used only when the certificate has no dNSName entry at all.
    if (dnsNames.isEmpty()) {
      dnsNames.addAll(commonNames(certificate));
    }

    for (String name : dnsNames) {
      String n = normalize(name);
      if (n.equals(h)) {
        return true;
      }
      // Single leftmost-label wildcard, e.g. *.example.com matches a.example.com but not example.com
      // or a.b.example.com. The part after the wildcard must have at least two labels.
      if (n.startsWith("*.")) {
        String suffix = n.substring(1); // .example.com
        // The search starts at 1 to skip the leading dot; "*.com" gives ".com", which has no
        // further dot and so never matches.
        if (suffix.indexOf('.', 1) != -1 && h.endsWith(suffix)) {
          String prefix = h.substring(0, h.length() - suffix.length());
          // An empty prefix rejects the bare domain, and a dot in the prefix would mean more than
          // one label.
          if (!prefix.isEmpty() && prefix.indexOf('.') == -1) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static String normalize(String host) {
    String h = host.toLowerCase(Locale.ROOT);
    if (h.endsWith(".")) { // Drop a trailing dot
      h = h.substring(0, h.length() - 1);
    }
    // Strip the brackets around an IPv6 literal
    if (h.startsWith("[") && h.endsWith("]")) {
      h = h.substring(1, h.length() - 1);
    }
    return h;
  }

  private static @Nullable InetAddress parseIp(String host) {
    try {
      // Accepts only literal addresses and does no name lookup; any other host gives null.
      return InetAddress.ofLiteral(host);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private static Collection<List<?>> subjectAltNames(X509Certificate certificate) {
    try {
      Collection<List<?>> sans = certificate.getSubjectAlternativeNames();
      // A missing extension and an unparseable one both count as no names.
      return (sans != null) ? sans : List.of();
    } catch (CertificateParsingException e) {
      return List.of();
    }
  }

  private static int nameType(List<?> san) {
    Object type = san.get(0);
    // A non-Integer type gives -1, which matches neither iPAddress nor dNSName.
    return (type instanceof Integer) ? (Integer)type : -1;
  }

  private static List<String> commonNames(X509Certificate certificate) {
    List<String> cns = new ArrayList<>();
    try {
      LdapName name = new LdapName(certificate.getSubjectX500Principal().getName("RFC2253"));
      for (Rdn rdn : name.getRdns()) {
        if ("CN".equalsIgnoreCase(rdn.getType())) {
          // Every CN in the subject becomes a candidate name.
          cns.add(rdn.getValue().toString());
        }
      }
    } catch (InvalidNameException e) {
      // Ignore; treated as no CN
    }
    return cns;
  }
}
