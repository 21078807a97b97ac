/*
 * Holds the parsed fields of a TLS ServerHello and resolves the version the server chose.
 */
package com.xk72.proxy.ssl;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

public final class ServerHello {
    private final TlsVersion version;
    @Getter    private final byte[] sessionId;
    @Getter    private final String alpnProtocol;
    @Getter    private final String cipherSuite;
    @Getter    private final List<SSLExtension> extensions;

    public ServerHello(TlsVersion aVersion, byte[] aSessionID, String aAlpnProtocol, String aCipherSuite, List<SSLExtension> aExtensions) {
        version = aVersion;
        sessionId = aSessionID;
        alpnProtocol = aAlpnProtocol;
        cipherSuite = aCipherSuite;
        extensions = aExtensions;
    }

    public final TlsVersion selectedVersion() {
        // Search for supported_versions extension (type 43) and return the first listed version
        SSLExtension ext = extensions == null ? null : extensions.stream().filter(e -> e.getType() == 43).findFirst().orElse(null);
        // The extension is parsed in server form; when it is absent or yields null or nothing, the
        // constructor's version is the only candidate, so the first element always exists.
        List<TlsVersion> supportedVersions = (ext == null ? Collections.singletonList(version) : TLSExtensionHelper.parseVersions(ext, /*client*/false));
        if (supportedVersions == null || supportedVersions.isEmpty()) // ext lists no version
            supportedVersions = Collections.singletonList(version); // fall back to the hello's version
        return supportedVersions.iterator().next();
    }
}
