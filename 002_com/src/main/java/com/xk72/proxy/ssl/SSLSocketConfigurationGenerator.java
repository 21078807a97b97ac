/*
 * Produces SSLParameterSet candidates (a protocol list plus a cipher suite list) for connecting to
 * one host and port, and keeps per-host progress in a static map shared by all instances.
 * nextConfiguration moves through stages. It tries a set built from the client's own suites, then
 * a combination stored for the host, then combinations from a cursor, and returns null when none
 * are left. rememberConfiguration records a set in the host's tracker and moves past the current
 * stage. saveCursor stores the combination last handed out, and forgetConfiguration clears a
 * host's tracker.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ClientTlsInfo;
import com.xk72.util.BeanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import lombok.extern.slf4j.Slf4j;

/**
 * Helper class that generates (and remembers) SSL/TLS protocol versions and cipher suites that
 * can be used to connect to a specified host.
 */
@Slf4j
public class SSLSocketConfigurationGenerator {

    /**
     * Groups of protocol versions, selected by a configuration's protocol group index.
     */
    static final String[][] protocolGroups = new String[][]{
            new String[]{"TLSv1.3", "TLSv1.2", "TLSv1.1"},
            new String[]{"TLSv1"},
            new String[]{"SSLv3"}
    };
    /**
     * Suites of the default context minus any whose names contain one of the listed markers; the
     * client stage offers only suites in this list, and the ALL choice uses it whole.
     */
    private static final String[] supportedCipherSuites;
    /**
     * True when the default context lists the SSLv2Hello protocol.
     */
    static final boolean sslv2HelloSupported;

    static {
        // Any failure here is rethrown unchecked, so class initialisation fails and the class
        // cannot be used.
        try {
            SSLContext context = SslContexts.getDefaultContext();
            String[] cipherSuites = context.getSupportedSSLParameters().getCipherSuites();
            List<String> filteredCipherSuites = new ArrayList<>();
            for (String cipherSuite : cipherSuites) {
                String s = cipherSuite;
                // A suite is kept only if no marker matches; for example, a name containing
                // _WITH_NULL_ is dropped.
                boolean valid = !s.contains("_WITH_NULL_");
                valid &= !s.contains("_DH_anon_");
                valid &= !s.contains("_ECDH_anon_");
                valid &= !s.contains("_RC4_40_");
                valid &= !s.contains("_DES40_CBC_");
                valid &= !s.contains("_DES_CBC_40_");
                valid &= !s.contains("_DES_CBC_");
                valid &= !s.contains("_DES_CBC_");
                if (valid) {
                    filteredCipherSuites.add(cipherSuite);
                }
            }
            supportedCipherSuites = filteredCipherSuites.toArray(new String[filteredCipherSuites.size()]);
            sslv2HelloSupported = BeanUtils.contains(context.getSupportedSSLParameters().getProtocols(), "SSLv2Hello");
            if (log.isDebugEnabled()) {
                log.debug("Initialised possible SSL/TLS ciphers: {}", Arrays.toString(supportedCipherSuites));
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    private final ClientTlsInfo clientHello;
    private String[] clientCipherSuites = null;
    /**
     * Per-host trackers keyed by host:port; the volatile reference is swapped for a new map on
     * each insert, so reads need no lock.
     */
    private volatile static Map<String, ConfigurationTracker> rememberedConfigs = Collections.emptyMap();
    private State state = State.CLIENT;
    /**
     * Next combination for the iterating stage: a cipher choice index, a protocol group index and
     * the SSLv2Hello flag, starting at 0, 0, false.
     */
    private ClientCertificate cursor = new ClientCertificate(0, 0, false);
    /**
     * Copy of the combination most recently returned while iterating, which saveCursor stores.
     */
    private ClientCertificate lastCursor;

    public SSLSocketConfigurationGenerator(ClientTlsInfo clientHello) {
        this.clientHello = clientHello;
    }

    /**
     * Each call resumes at the current stage and falls through to later stages in the same call
     * when a stage yields nothing. The client stage does not advance by itself, so a second call
     * without rememberConfiguration returns the same client set unless the tracker already
     * contains it.
     */
    final SSLParameterSet nextConfiguration(ProxyEvent event) {
        if (state == State.EXHAUSTED) {
            return null;
        }
        // Looked up once per call; this is null for a host with no tracker yet.
        ConfigurationTracker tracker = rememberedConfigs.get(hostKey(event));

        if (state == State.CLIENT) {
            // Without a version and cipher list from the client, the client stage yields nothing.
            if (clientHello.getVersion() != null && clientHello.getCipherSuites() != null) {
                List<String> clientCandidateSuites = new ArrayList<>();
                for (CipherSuite cs : clientHello.getCipherSuites()) {
                    // The client's suites are intersected with supportedCipherSuites, keeping the
                    // client's order.
                    if (BeanUtils.contains(supportedCipherSuites, cs.getName())) {
                        clientCandidateSuites.add(cs.getName());
                    } else if (log.isDebugEnabled()) {
                        log.debug("Client specified a cipher suite we cannot support: {}", cs);
                    }
                }
                if (log.isDebugEnabled()) {
                    int unsupportedCount = clientHello.getCipherSuites().length - clientCandidateSuites.size();
                    if (unsupportedCount > 0) {
                        log.debug("The client specified {}/{} cipher suites we cannot support.", unsupportedCount, clientHello.getCipherSuites().length);
                    }
                }
                if (clientCandidateSuites.isEmpty()) {
                    log.warn("We cannot support any of the cipher suites listed by the client.");
                } else {
                    clientCipherSuites = clientCandidateSuites.toArray(new String[clientCandidateSuites.size()]);
                    String[] alpnProtocols = clientHello.getAlpnProtocols() != null ? clientHello.getAlpnProtocols().toArray(String[]::new) : null;
                    SSLParameterSet paramSet = new SSLParameterSet(protocolGroups[0], clientCipherSuites);
                    // A set already in the tracker is skipped, and the search goes on to the
                    // remembered stage.
                    if (tracker == null || !tracker.contains(paramSet)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Using client configuration to connect to host {}:{}", event.getHost(), event.getPortOrDefault());
                        }
                        return paramSet;
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Skipping client configuration that previously failed to connect to host {}:{}", event.getHost(), event.getPortOrDefault());
                        }
                    }
                }
            }
            state = State.REMEMBERED;
        }
        if (state == State.REMEMBERED) {
            ClientCertificate clientCertificate;
            SSLParameterSet paramSet;
            // Returns the tracker's stored combination while it builds; rememberConfiguration ends
            // this stage by clearing it.
            if (tracker != null && (clientCertificate = tracker.getCurrentCertificate()) != null && (paramSet = buildConfiguration(clientCertificate)) != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Using remembered configuration for host {}:{}: {}", event.getHost(), event.getPortOrDefault(), clientCertificate);
                }
                return paramSet;
            }
            state = State.ITERATING;
        }
        if (state == State.ITERATING) {
            if (lastCursor == null) {
                lastCursor = new ClientCertificate(0, 0, false);
            }
            // Combinations for which buildConfiguration returns null are skipped, so one call may
            // advance the cursor several times.
            while (state != State.EXHAUSTED) {
                SSLParameterSet paramSet = buildConfiguration(cursor);
                // The cursor's fields are copied into lastCursor before advancing, so lastCursor
                // describes the combination being returned.
                ClientCertificate temp;
                (temp = lastCursor).cipherChoice = cursor.cipherChoice;
                temp.protocolGroup = cursor.protocolGroup;
                temp.sslv2Hello = cursor.sslv2Hello;
                // When advance reports no further combination, the stage ends, but the set built
                // from the last combination is still returned; only the next call gets null.
                if (!cursor.advance()) {
                    state = State.EXHAUSTED;
                }
                if (paramSet != null) {
                    return paramSet;
                }
            }
        }
        return null;
    }

    private SSLParameterSet buildConfiguration(ClientCertificate clientCertificate) {
        // protocolGroup and cipherChoice are indexes into protocolGroups and
        // CipherChoice.values().
        String[] protocols = protocolGroups[clientCertificate.protocolGroup];
        // With the flag set, SSLv2Hello goes first, so group 1 becomes SSLv2Hello then TLSv1.
        if (clientCertificate.sslv2Hello) {
            String[] newprotocols = new String[protocols.length + 1];
            newprotocols[0] = "SSLv2Hello";
            System.arraycopy(protocols, 0, newprotocols, 1, protocols.length);
            protocols = newprotocols;
        }
        String[] cipherSuites;
        CipherChoice choice = CipherChoice.values()[clientCertificate.cipherChoice];
        switch (choice) {
            case CLIENT:
                // Yields no set when the client stage found no usable suites, which the iterating
                // loop treats as a skip.
                if (clientCipherSuites == null) {
                    return null;
                }
                cipherSuites = clientCipherSuites;
                break;
            case DEFAULT:
                // DEFAULT leaves the suite list null, unlike ALL, which passes the filtered list.
                cipherSuites = null;
                break;
            case ALL:
                cipherSuites = supportedCipherSuites;
                break;
            default:
                throw new IllegalStateException("Unsupported cipher choice " + choice);
        }
        SSLParameterSet paramSet = new SSLParameterSet(protocols, cipherSuites);
        return paramSet;
    }

    /**
     * Adds the set to the host's tracker, creating it if needed, and moves a CLIENT or REMEMBERED
     * instance on; leaving REMEMBERED also clears the stored combination so it is not offered
     * again.
     */
    final void rememberConfiguration(ProxyEvent pe, SSLParameterSet paramSet) {
        ConfigurationTracker tracker = memoryFor(pe);
        tracker.add(paramSet);
        if (state == State.CLIENT) {
            state = State.REMEMBERED;
        } else if (state == State.REMEMBERED) {
            state = State.ITERATING;
            tracker.setCurrentCertificate((ClientCertificate) null);
        }
    }

    /**
     * Clears the host's tracker but keeps its map entry; an unknown host is ignored.
     */
    static void forgetConfiguration(ProxyEvent pe) {
        ConfigurationTracker tracker;
        if ((tracker = rememberedConfigs.get(hostKey(pe))) != null) {
            tracker.clear();
        }
    }

    /**
     * Acts only once iterating has begun, storing a fresh copy of lastCursor, which the iterating
     * branch of nextConfiguration fills, so later cursor changes do not alter the stored value.
     */
    final void saveCursor(ProxyEvent pe) {
        if (state == State.ITERATING || state == State.EXHAUSTED) {
            ConfigurationTracker tracker = memoryFor(pe);
            tracker.setCurrentCertificate(new ClientCertificate(lastCursor.cipherChoice, lastCursor.protocolGroup, lastCursor.sslv2Hello));
        }
    }

    /**
     * For example, host h on port 443 gives the key h:443.
     */
    private static String hostKey(ProxyEvent pe) {
        return pe.getHost() + ":" + pe.getPortOrDefault();
    }

    /**
     * Double-checked creation: the unlocked read serves known hosts, and the second check under
     * the class lock keeps two threads from each installing a tracker and losing one.
     */
    private static ConfigurationTracker memoryFor(ProxyEvent pe) {
        String key = hostKey(pe);
        ConfigurationTracker tracker;
        if ((tracker = rememberedConfigs.get(key)) == null) {
            synchronized (SSLSocketConfigurationGenerator.class) {
                if (!rememberedConfigs.containsKey(key)) {
                    /*
                     * Tracking information is kept per host in a shared map, which is
                     * replaced with an updated copy rather than modified in place.
                     */
                    Map<String, ConfigurationTracker> newRemembered;
                    (newRemembered = new HashMap<>(rememberedConfigs)).put(key, new ConfigurationTracker());
                    // Publishing through the volatile field makes the added tracker visible to
                    // unlocked readers.
                    rememberedConfigs = newRemembered;
                }
                tracker = rememberedConfigs.get(key);
            }
        }
        return tracker;
    }
}
