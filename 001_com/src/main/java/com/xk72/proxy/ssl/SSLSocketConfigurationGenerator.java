/*
 * Produces a run of protocol and cipher-suite candidates (ProcessedItem) for connecting upstream
 * to a host; each call to generateConfig returns the next one, or null when none are left. The
 * states move forward from CLIENT (suites from settings, filtered against the supported list) to
 * REMEMBERED (a ConfigCursor stored for the host), then GENERATED (walking cipher choices against
 * protocol groups), then COMPLETE. remember records a config in the host's HostConfig, which is
 * shared by all instances through a static map. saveCursor stores the position of the last
 * generated config so later instances start there. The static block builds the filtered suite list
 * when the class loads.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ProxySettings;
import com.xk72.util.BeanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLSocketConfigurationGenerator {

    private static final Logger log = LoggerFactory.getLogger("com.xk72.proxy.ssl.SSLSocketConfigurationGenerator");

    /**
     * Tried in order by ConfigCursor.protocolIndex; buildConfig picks one group per candidate.
     */
    static final String[][] PROTOCOL_GROUPS = {
        new String[] {"TLSv1.3", "TLSv1.2", "TLSv1.1"},
        new String[] {"TLSv1"},
        new String[] {"SSLv3"}
    };

    /**
     * All suites the upstream context supports, minus those removed in the static block.
     */
    private static final String[] supportedCipherSuites;
    /**
     * True when the upstream context lists SSLv2Hello among its protocols.
     */
    static final boolean supportsSslv2Hello;

    static {
        // A failure here becomes a RuntimeException while the class is being initialised, so the
        // class cannot be used.
        try {
            final SSLContext context = SSLContextFactory.createUpstreamContext();
            final String[] from = context.getSupportedSSLParameters().getCipherSuites();
            final List<String> suites = new ArrayList<String>();
            // A suite is kept unless its name contains one of the excluded substrings.
            for (String suite : from) {
                boolean shouldSupport = true;
                // exclude null, anonymous, export and DES cipher suites
                if (suite.contains("_WITH_NULL_")) {
                    shouldSupport = false;
                } else if (suite.contains("_DH_anon_") || suite.contains("_ECDH_anon_")) {
                    shouldSupport = false;
                } else if (suite.contains("_RC4_40_") || suite.contains("_DES40_CBC_") || suite.contains("_DES_CBC_40_")) {
                    shouldSupport = false;
                } else if (suite.contains("_DES_CBC_") || suite.contains("_DES_CBC_")) {
                    shouldSupport = false;
                }
                if (shouldSupport) {
                    suites.add(suite);
                }
            }
            supportedCipherSuites = suites.toArray(new String[suites.size()]);
            supportsSslv2Hello = BeanUtils.contains(context.getSupportedSSLParameters().getProtocols(), "SSLv2Hello");
            if (log.isDebugEnabled()) {
                log.debug("Initialised possible SSL/TLS ciphers: " + Arrays.toString(supportedCipherSuites));
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private final ProxySettings settings;
    /**
     * Filled in the CLIENT state. While it is null, the CLIENT cipher choice gives no candidate.
     */
    private String[] clientCipherSuites = null;
    /**
     * Only moves forward: CLIENT, REMEMBERED, GENERATED, COMPLETE.
     */
    private SSLSocketConfigurationGenerator$State state = SSLSocketConfigurationGenerator$State.CLIENT;
    /**
     * Next position to try in the GENERATED state.
     */
    private ConfigCursor cursor = new ConfigCursor(0, 0, false);
    /**
     * Position of the config most recently returned from the GENERATED loop; saveCursor stores a
     * copy of it.
     */
    private ConfigCursor savedCursor;
    /**
     * Shared by every instance. Writers replace the whole map under the class lock, and the field
     * is volatile, so readers see either the old map or the new one without locking.
     */
    private volatile static Map<String, HostConfig> configsByHost = Collections.emptyMap();

    public SSLSocketConfigurationGenerator(ProxySettings settings) {
        this.settings = settings;
    }

    /**
     * One call can pass through several states until it finds a candidate.
     */
    final ProcessedItem generateConfig(ProxyEvent pe) {
        if (state == SSLSocketConfigurationGenerator$State.COMPLETE) {
            return null;
        }

        final HostConfig config = configsByHost.get(pe.getHost());

        if (state == SSLSocketConfigurationGenerator$State.CLIENT) {
            // Used only when both settings values are non-null. Client suites are kept in their
            // order if supportedCipherSuites contains them.
            if (settings.getAuthSchemes() != null && settings.getHeaderValues() != null) {
                final List<String> newClientCipherSuites = new ArrayList<String>();
                for (CipherSuite clientSuite : settings.getHeaderValues()) {
                    if (BeanUtils.contains(supportedCipherSuites, clientSuite.getName())) {
                        newClientCipherSuites.add(clientSuite.getName());
                    } else if (log.isDebugEnabled()) {
                        log.debug("Client specified a cipher suite we cannot support: " + clientSuite);
                    }
                }
                int skipped;
                if (log.isDebugEnabled() && (skipped = settings.getHeaderValues().length - newClientCipherSuites.size()) > 0) {
                    log.debug("The client specified " + skipped + "/" + settings.getHeaderValues().length + " cipher suites we cannot support.");
                }

                // With no supported client suite, clientCipherSuites stays null and the CLIENT
                // choice later yields nothing.
                if (newClientCipherSuites.isEmpty()) {
                    log.warn("We cannot support any of the cipher suites listed by the client.");
                } else {
                    clientCipherSuites = newClientCipherSuites.toArray(new String[newClientCipherSuites.size()]);
                    // Protocols come from settings.getNtlmSchemeNames, or are null when it is
                    // absent.
                    final String[] supportedProtocols = settings.getNtlmSchemeNames() != null ? settings.getNtlmSchemeNames().toArray(String[]::new) : null;
                    final ProcessedItem config1 = new ProcessedItem(supportedProtocols, clientCipherSuites);
                    // Skipped when remember has already added an equal config to this host's
                    // HostConfig.
                    if (config == null || !config.contains(config1)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Using client configuration to connect to host " + pe.getHost());
                        }
                        return config1;
                    } else if (log.isDebugEnabled()) {
                        log.debug("Skipping client configuration that previously failed to connect to host " + pe.getHost());
                    }
                }
            }
            // The client config was not used, so the next state is tried within the same call.
            state = SSLSocketConfigurationGenerator$State.REMEMBERED;
        }

        if (state == SSLSocketConfigurationGenerator$State.REMEMBERED) {
            if (config != null) {
                // The cursor stored by saveCursor, or null if there is none or remember cleared
                // it.
                final ConfigCursor storedPosition = config.getListener();
                if (storedPosition != null) {
                    // buildConfig returns null for the CLIENT choice when there are no client
                    // suites.
                    final ProcessedItem config1 = buildConfig(storedPosition);
                    if (config1 != null) {
                        if (log.isDebugEnabled()) {
                            log.debug("Using remembered configuration for host " + pe.getHost() + ": " + storedPosition);
                        }
                        return config1;
                    }
                }
            }
            state = SSLSocketConfigurationGenerator$State.GENERATED;
        }

        if (state == SSLSocketConfigurationGenerator$State.GENERATED) {
            if (savedCursor == null) {
                savedCursor = new ConfigCursor(0, 0, false);
            }

            // Null candidates are skipped. The cursor moves on before returning, so the next call
            // resumes after this candidate. COMPLETE is set when choiceIndex runs past the last
            // CipherChoice, but the candidate just built is still returned.
            while (state != SSLSocketConfigurationGenerator$State.COMPLETE) {
                final ProcessedItem config1 = buildConfig(cursor);
                // save our position
                savedCursor.choiceIndex = cursor.choiceIndex;
                savedCursor.protocolIndex = cursor.protocolIndex;
                savedCursor.sslv2Hello = cursor.sslv2Hello;
                cursor.advance();
                if (cursor.choiceIndex == SSLSocketConfigurationGenerator$CipherChoice.values().length) {
                    state = SSLSocketConfigurationGenerator$State.COMPLETE;
                }
                if (config1 != null) {
                    return config1;
                }
            }
        }

        return null;
    }

    /**
     * Puts SSLv2Hello in front of the protocol group when the cursor asks for it. Example: group 1
     * with sslv2Hello gives [SSLv2Hello, TLSv1]. CLIENT uses the client suites, DEFAULT leaves the
     * suites null, and ALL uses every supported suite.
     */
    private ProcessedItem buildConfig(ConfigCursor clientConfigCursor) {
        String[] protocol = null;
        String[] cipherSuites = null;

        protocol = PROTOCOL_GROUPS[clientConfigCursor.protocolIndex];
        if (clientConfigCursor.sslv2Hello) {
            final String[] newProtocol = new String[protocol.length + 1];
            newProtocol[0] = "SSLv2Hello";
            System.arraycopy(protocol, 0, newProtocol, 1, protocol.length);
            protocol = newProtocol;
        }

        SSLSocketConfigurationGenerator$CipherChoice choice = SSLSocketConfigurationGenerator$CipherChoice.values()[clientConfigCursor.choiceIndex];
        switch (choice) {
            case CLIENT:
                if (clientCipherSuites == null) {
                    return null;
                }
                cipherSuites = clientCipherSuites;
                break;
            case DEFAULT:
                break;
            case ALL:
                cipherSuites = supportedCipherSuites;
                break;
            default:
                throw new IllegalStateException("Unsupported cipher choice " + choice);
        }

        final ProcessedItem config = new ProcessedItem(protocol, cipherSuites);
        return config;
    }

    /**
     * Records the config for the host, so the CLIENT branch of later generators skips an equal
     * one. It also moves the state on: from CLIENT to REMEMBERED, and from REMEMBERED to
     * GENERATED, clearing the stored cursor so later generators do not start there.
     */
    public final void remember(ProxyEvent pe, ProcessedItem config) {
        final HostConfig hostConfig = getHostConfig(pe.getHost());
        hostConfig.add(config);

        if (state == SSLSocketConfigurationGenerator$State.CLIENT) {
            state = SSLSocketConfigurationGenerator$State.REMEMBERED;
        } else if (state == SSLSocketConfigurationGenerator$State.REMEMBERED) {
            state = SSLSocketConfigurationGenerator$State.GENERATED;
            hostConfig.setListener(null);
        }
    }

    /**
     * Only cursors from generated configs are stored. A new ConfigCursor is made because
     * savedCursor's fields are changed in place on the next generateConfig call.
     */
    public final void saveCursor(ProxyEvent pe) {
        if (state == SSLSocketConfigurationGenerator$State.GENERATED || state == SSLSocketConfigurationGenerator$State.COMPLETE) {
            final HostConfig hostConfig = getHostConfig(pe.getHost());
            hostConfig.setListener(new ConfigCursor(savedCursor.choiceIndex, savedCursor.protocolIndex, savedCursor.sslv2Hello));
        }
    }

    /**
     * Reads without a lock first. Under the lock it checks again, so a HostConfig another thread
     * just added is not replaced, and it copies the map so readers never see it half changed.
     */
    private static HostConfig getHostConfig(String host) {
        HostConfig hostConfig = configsByHost.get(host);
        if (hostConfig == null) {
            synchronized (SSLSocketConfigurationGenerator.class) {
                if (!configsByHost.containsKey(host)) {
                    Map<String, HostConfig> update = new HashMap<String, HostConfig>(configsByHost);
                    update.put(host, new HostConfig());
                    configsByHost = update;
                }
                hostConfig = configsByHost.get(host);
            }
        }
        return hostConfig;
    }
}
