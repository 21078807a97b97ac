/*
 * Chooses SSL/TLS protocol and cipher settings for successive connection attempts to a host,
 * falling back through three sources in order. The first is ciphers and protocol names from the
 * rule config. The second is a combination remembered for the host after an earlier success. The
 * last is a walk driven by SSLConfigIterator over cipher choice, protocol group and v2-hello flag.
 * Callers alternate nextConfig with recordFailure or recordSuccess so the per-instance state
 * advances. Outcomes are stored in static per host:port trackers shared by all instances, so a
 * combination that worked is tried first on later connections.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ProxyRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SSLSocketConfigurationGenerator {
    // Group related protocols by indexes into array
    static final String[][] PROTOCOL_GROUPS = new String[][]{{"TLSv1.3", "TLSv1.2", "TLSv1.1"}, {"TLSv1"}, {"SSLv3"}};

    /**
     * Ciphers of the default SSLContext minus NULL, anonymous, 40-bit export and DES-CBC suites,
     * filled once in the static initialiser.
     */
    private static final String[] SUPPORTED_CIPHERS;
    static final boolean sslv2HelloSupported;

    /**
     * Copy-on-write map keyed by host:port: readers use it without locking, and trackerFor
     * publishes a fresh copy when adding, so a reader never sees a map being changed.
     */
    private static volatile Map<String, SSLConfigTracker> trackers = Collections.emptyMap();

    private final ProxyRuleConfig ruleConfig;

    /**
     * Client ciphers this JVM supports, set in the CLIENT step; the CLIENT cipher choice yields no
     * config while this is null.
     */
    private String[] clientCiphers = null;

    private State state = State.CLIENT;

    /**
     * Next combination to try while ITERATING, starting at cipher choice 0 (CLIENT), protocol
     * group 0 and no v2 hello; lastUsed copies the combination most recently returned so
     * recordSuccess can remember it.
     */
    private SSLConfigIterator iterator = new SSLConfigIterator(0, 0, false);
    private SSLConfigIterator lastUsed;

    static {
        try {
            final SSLContext ctx = SSLContext.getDefault();
            String[] ciphers = ctx.getSupportedSSLParameters().getCipherSuites();
            List<String> accept = new ArrayList<>();
            String v;
            for (String cipher : ciphers) {
                if (!(v = cipher).contains("_WITH_NULL_") && !v.contains("_DH_anon_") && !v.contains("_ECDH_anon_") && !v.contains("_RC4_40_") && !v.contains("_DES40_CBC_") && !v.contains("_DES_CBC_40_") && !v.contains("_DES_CBC_") && !v.contains("_DES_CBC_")) {
                    accept.add(cipher);
                }
            }

            SUPPORTED_CIPHERS = accept.toArray(new String[accept.size()]);
            sslv2HelloSupported = com.xk72.util.BeanUtils.contains(ctx.getSupportedSSLParameters().getProtocols(), "SSLv2Hello");

            if (log.isDebugEnabled()) log.debug("Initialised possible SSL/TLS ciphers: {}", Arrays.toString(SUPPORTED_CIPHERS));
        } catch (Exception ex) {
            // A failure here aborts class initialisation, so the class cannot be used without a
            // default SSLContext.
            throw new RuntimeException(ex);
        }
    }

    public SSLSocketConfigurationGenerator(final ProxyRuleConfig ruleConfig) {
        this.ruleConfig = ruleConfig;
    }

    /**
     * Returns the next configuration to try, or null once all are used; each state either returns
     * a config or falls through to the next, so one call can move from CLIENT to ITERATING.
     */
    final SSLSocketConfig nextConfig(final ProxyEvent evt) {
        if (state == State.EXHAUSTED) return null;
        // Null when nothing has yet been recorded for this host and port.
        SSLConfigTracker tracker = trackers.get(evt.getHost() + ":" + evt.getPortOrDefault());

        if (state == State.CLIENT) {
            if (this.ruleConfig.getRules() != null && this.ruleConfig.getEntries() != null) {
                ProxyRuleConfig config = this.ruleConfig;
                List<String> lst = new ArrayList<>();
                for (CipherSuite cipher : config.getEntries()) {
                    if (com.xk72.util.BeanUtils.contains(SUPPORTED_CIPHERS, cipher.getName())) lst.add(cipher.getName());
                    else if (log.isDebugEnabled()) {
                        log.debug("Client specified a cipher suite we cannot support: {}", cipher);
                    }
                }

                if (log.isDebugEnabled()) {
                    int failed = config.getEntries().length - lst.size();
                    if (failed > 0) {
                        log.debug("The client specified {}/{} cipher suites we cannot support.", failed, config.getEntries().length);
                    }
                }

                // With no usable cipher the client step is abandoned, and the state moves on to
                // REMEMBERED.
                if (lst.isEmpty()) {
                    log.warn("We cannot support any of the cipher suites listed by the client.");
                } else {
                    clientCiphers = lst.toArray(new String[lst.size()]);

                    String[] protocols = this.ruleConfig.getRuleNames() != null ?
                            this.ruleConfig.getRuleNames().toArray(size -> new String[size]) : null;

                    SSLSocketConfig cfg = new SSLSocketConfig(protocols, clientCiphers);
                    // A client configuration the host's tracker has blacklisted is skipped, not
                    // retried.
                    if (tracker == null || !tracker.isBlacklisted(cfg)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Using client configuration to connect to host {}:{}", evt.getHost(), evt.getPortOrDefault());
                        }

                        return cfg;
                    } else if (log.isDebugEnabled()) {
                        log.debug("Skipping client configuration that previously failed to connect to host {}:{}", evt.getHost(), evt.getPortOrDefault());
                    }
                }
            }

            // Reached when the client configuration is unusable or blacklisted; recordFailure sets
            // the same state after a client configuration fails.
            state = State.REMEMBERED;
        }

        if (state == State.REMEMBERED) {
            SSLConfigIterator configIterator;
            // If buildConfig gives null for the remembered iterator, for example a remembered
            // CLIENT cipher choice with no client ciphers, iteration takes over.
            if (tracker != null && (configIterator = tracker.getConfigIterator()) != null) {
                final SSLSocketConfig config;
                if ((config = buildConfig(configIterator)) != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Using remembered configuration for host {}:{}: {}", evt.getHost(), evt.getPortOrDefault(), configIterator);
                    }

                    return config;
                }
            }

            state = State.ITERATING;
        }

        if (state == State.ITERATING) {
            if (lastUsed == null)
                lastUsed = new SSLConfigIterator(0, 0, false);
            // The combination is copied before advance mutates the iterator; when advance reports
            // no more, the state becomes EXHAUSTED but the config just built is still returned,
            // while null configs are skipped.
            while (state != State.EXHAUSTED) {
                final SSLSocketConfig config = buildConfig(iterator);
                lastUsed.cipherChoice = iterator.cipherChoice;
                lastUsed.protocolChoice = iterator.protocolChoice;
                lastUsed.v2Hello = iterator.v2Hello;
                if (!iterator.advance()) state = State.EXHAUSTED;
                if (config != null) {
                    return config;
                }
            }
        }

        return null;
    }

    private SSLSocketConfig buildConfig(final SSLConfigIterator config) {
        // Maps an iterator position to settings: protocolChoice indexes PROTOCOL_GROUPS and
        // v2Hello prepends SSLv2Hello, so group 1 with v2Hello gives {SSLv2Hello, TLSv1};
        // cipherChoice is a CipherChoice ordinal.
        String[] protocols = PROTOCOL_GROUPS[config.protocolChoice];
        if (config.v2Hello) {
            String[] p = new String[protocols.length + 1];
            p[0] = "SSLv2Hello";
            System.arraycopy(protocols, 0, p, 1, protocols.length);
            protocols = p;
        }

        final String[] ciphers;
        switch (CipherChoice.values()[config.cipherChoice]) {
            case CLIENT:
                // Returning null lets callers skip this combination when there are no client
                // ciphers.
                if (clientCiphers != null) ciphers = clientCiphers;
                else return null;
                break;

            case DEFAULT:
                ciphers = null;
                break;

            case ALL:
                ciphers = SUPPORTED_CIPHERS;
                break;

            default:
                throw new IllegalStateException("Unsupported cipher choice " + CipherChoice.values()[config.cipherChoice]);
        }

        return new SSLSocketConfig(protocols, ciphers);
    }

    /**
     * Reports the failed config to the host's tracker, creating the tracker if needed, then moves
     * past the source that produced it; a failed remembered combination is cleared so later
     * connections do not start with it, and while ITERATING nothing changes because nextConfig
     * already advanced.
     */
    final void recordFailure(final ProxyEvent evt, final SSLSocketConfig config) {
        final SSLConfigTracker tracker = trackerFor(evt);
        tracker.markFailed(config);

        if (state == State.CLIENT) {
            state = State.REMEMBERED;
        } else if (state == State.REMEMBERED) {
            state = State.ITERATING;
            tracker.setConfigIterator(null);
        }
    }

    final void recordSuccess(final ProxyEvent evt) {
        // Only combinations found by iterating are remembered; a success in CLIENT or REMEMBERED
        // leaves the tracker unchanged, and lastUsed is copied so later iteration cannot alter the
        // stored value.
        if (state == State.ITERATING || state == State.EXHAUSTED) {
            final SSLConfigTracker tracker = trackerFor(evt);
            tracker.setConfigIterator(new SSLConfigIterator(lastUsed.cipherChoice, lastUsed.protocolChoice, lastUsed.v2Hello));
        }
    }

    /**
     * Resets the host's tracker only if one exists; it never creates one.
     */
    static void resetHost(final ProxyEvent evt) {
        String host = evt.getHost() + ":" + evt.getPortOrDefault();
        final SSLConfigTracker tracker = trackers.get(host);
        if (tracker != null) tracker.reset();
    }

    /**
     * Double-checked creation: the unlocked read covers the usual case, and the re-check under the
     * class lock stops two threads from each adding a tracker and losing one.
     */
    private static SSLConfigTracker trackerFor(final ProxyEvent evt) {
        String host = evt.getHost() + ":" + evt.getPortOrDefault();
        SSLConfigTracker tracker = trackers.get(host);
        if (tracker == null) {
            synchronized (SSLSocketConfigurationGenerator.class) {
                if (!trackers.containsKey(host)) {
                    Map<String, SSLConfigTracker> map = new HashMap<>(trackers);
                    map.put(host, new SSLConfigTracker());
                    trackers = map;
                }

                tracker = trackers.get(host);
            }
        }

        return tracker;
    }

    private enum State {
        CLIENT, REMEMBERED, ITERATING, EXHAUSTED
    }

    /**
     * Which cipher suites a configuration enables: the client's, the JSSE defaults, or every
     * supported one.
     */
    enum CipherChoice {
        CLIENT, DEFAULT, ALL
    }
}
