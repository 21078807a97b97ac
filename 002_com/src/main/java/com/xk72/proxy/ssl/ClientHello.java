/*
 * Holds the parsed fields of a TLS ClientHello and works out which protocol versions the client
 * offers. supportedVersions prefers the first supported_versions extension and falls back to the
 * constructor's version, so it never returns an empty list and highestVersion always has an
 * element to take.
 */
package com.xk72.proxy.ssl;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

final public class ClientHello {
    private final TlsVersion version;
    @Getter    private final byte[] sessionId;
    @Getter    private final CipherSuite[] cipherSuites;
    @Getter    private final List<String> alpnProtocols;
    @Getter    private final List<SSLExtension> extensions;
    @Getter    private final String hostname;

    public ClientHello(TlsVersion aActualVersion, byte[] aSessionID, CipherSuite[] aCiphers, List<String> aALPN, List<SSLExtension> aExtensions, String aHostname) {
        // the version is used if there's no usable supported_versions extension in Hello
        version = aActualVersion;
        sessionId = aSessionID;
        cipherSuites = aCiphers;
        alpnProtocols = aALPN;
        extensions = aExtensions;
        hostname = aHostname;
    }

    /**
     * Returns the first entry of supportedVersions in the order it was parsed; no sorting is done
     * here.
     */
    public final TlsVersion highestVersion() {
        return supportedVersions().iterator().next();
    }

    public final List<TlsVersion> supportedVersions() {
        SSLExtension ext = findSupportedVersionsExtension();
        List<TlsVersion> versions = (ext == null ? Collections.singletonList(version) : TLSExtensionHelper.parseVersions(ext, /*client*/true));
        if (versions == null || versions.isEmpty()) // ext may list no version
            versions = Collections.singletonList(version); // fall back to the hello's version
        return versions;
    }

    /**
     * Only the first extension of that type counts; a null extension list gives null, which sends
     * supportedVersions to the fallback.
     */
    private SSLExtension findSupportedVersionsExtension() {
        // supported_versions extension has type 43
        return extensions == null ? null : extensions.stream().filter(e -> e.getType() == 43).findFirst().orElse(null);
    }
}
