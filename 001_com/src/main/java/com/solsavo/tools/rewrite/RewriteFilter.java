/*
 * Applies rewrite rules to proxied traffic in stages as the proxy reports each part of an
 * exchange. update builds one index per active rule set. The URL stage marks each index whose
 * request matches by storing the index as an event attribute, and runs its URL rules. The header
 * stages read those marks to apply header rules and decide whether the body must be buffered. The
 * body stages decode the buffered bytes to a string, run the body rules in order, and re-encode
 * only when the text changed. Every change tags the event with this filter's tag.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.tools.CharlesToolFilter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RewriteFilter extends ProxyAdapter implements CharlesToolFilter {

    static final Logger log = LoggerFactory.getLogger("com.solsavo.tools.rewrite.RewriteFilter");

    /**
     * Flags set by markBodyRules during the header stage and read by rewriteBody during the body
     * stage of the same event, so body work happens only when buffering was requested.
     */
    private static final String REQUEST_BODY_RULES_MATCH = "RewriteFilter.REQUEST_BODY_RULES_MATCH";
    private static final String RESPONSE_BODY_RULES_MATCH = "RewriteFilter.RESPONSE_BODY_RULES_MATCH";

    private final String tag;
    /**
     * Replaced with a new array on each update rather than changed in place; it stays null until
     * update first runs, so every callback depends on update having been called.
     */
    private RewriteRuleIndex[] sets;
    boolean debug;

    public RewriteFilter(final String tag) {
        this.tag = tag;
    }

    @Override
    public final void update(final ConfigInitializer config) {
        // Assumes the config passed in is a RewriteConfiguration; any other type throws
        // ClassCastException. Inactive sets get no index, so they can never match or rewrite.
        final RewriteConfiguration cfg = (RewriteConfiguration) config;
        final List<RewriteRuleIndex> indexes = new ArrayList<>();
        for (final RewriteSet set : cfg.getSets()) {
            if (set.isActive()) {
                indexes.add(new RewriteRuleIndex(this, set));
            }
        }
        // Sized to the active sets only: three sets with two active gives an array of length 2.
        sets = new RewriteRuleIndex[indexes.size()];
        indexes.toArray(sets);
        debug = cfg.isDebugging();
    }

    @Override
    public final int getOrder() {
        return 12;
    }

    /**
     * Builds one tab-separated line of event, message and, when not null, the tag; the info check
     * avoids building the string when logging is off.
     */
    private static void log(final ProxyEvent event, final String message, final String tag) {
        if (log.isInfoEnabled())
            log.info(event + "\t" + message + (tag != null ? "\t" + tag : ""));
    }

    @Override
    public final void receivedRequestAddress(final ProxyEvent event) {
        // Any index that matches and has URL rules disables push promises for this event.
        for (final RewriteRuleIndex index : sets)
            if (index.matchesResponse(event) && index.getOtherRules().length > 0)
                event.setAttribute("Http2ProxyHandler.disablePushPromise", "Push promise disabled due to matching Rewrite URL rules."); // Ensure push promises are not enabled
    }

    @Override
    public final void receivedRequestURL(final ProxyEvent event) {
        for (final RewriteRuleIndex index : sets) {
            if (index.matchesRequest(event)) {
                // The index object itself is the attribute key, so later stages test
                // getAttribute(index) != null to learn that this set matched.
                event.setAttribute(index, Boolean.TRUE); // Mark host/path match
                for (final CompiledRule rule : index.getOtherRules()) { // Check URL rules
                    if (debug) log(event, "Testing: " + rule, null);
                    if (rule.rewriteUrl(event)) {
                        event.addTag(tag);
                    }
                }
            }
        }
        // A URL rule may change the host or path, so a set that missed the original URL can match
        // the rewritten one and is marked here. Marks are only ever added, never removed.
        for (final RewriteRuleIndex index : sets) { // Mark matching sets again after the URL rules have run
            if (index.matchesRequest(event)) event.setAttribute(index, Boolean.TRUE);
        }
    }

    @Override
    public final void receivedRequestHeader(final ProxyEvent event) {
        markBodyRules(event, true);
    }

    /**
     * Returns false only when a content type is present and falls in the skipped list; a missing
     * header or content type counts as rewritable. For example "video/x-ms-asf" ends with "-asf"
     * and stays rewritable, while "video/mp4" does not.
     */
    private static boolean isRewritableResponse(final ProxyEvent event) {
        if (event.getResponseHeader() != null) {
            final String contentType = ContentTypeUtils.getContentType(event.getResponseHeader());
            if (contentType != null
                    && (contentType.startsWith("image/") // Skip all image rewriting
                    || contentType.startsWith("audio/") // Skip all audio types
                    || (contentType.startsWith("video/") && !contentType.endsWith("-asf")) // Skip all video types except ASF
                    || contentType.equals("application/x-shockwave-flash") // Flash
                    || contentType.equals("application/octet-stream"))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void receivedResponseHeader(final ProxyEvent event) {
        markBodyRules(event, false);
    }

    /**
     * Shared by both header stages: the request flag chooses the headers, the rule arrays and the
     * attribute key. Header rules run for every marked index. Body buffering is requested once if
     * any marked index has body rules. With null headers, no header rules run and nothing is
     * buffered.
     */
    private void markBodyRules(final ProxyEvent event, final boolean request) {
        boolean bodyRules = false;
        final Fields headers = request ? event.getRequestHeader() : event.getResponseHeader(); // Get headers for matching
        if (headers != null) {
            for (final RewriteRuleIndex index : sets) {
                if (event.getAttribute(index) != null) { // Check to see if this matched
                    if (applyHeaderRules(event, headers, request ? index.getRequestRules() : index.getResponseRules())) { // Tag if the current headers match the header rules.
                        event.addTag(tag);
                    }
                    final CompiledRule[] rules = request ? index.getSpecialRequestRules() : index.getSpecialResponseRules(); // Determine if there are rules which need the body
                    if (bodyRules == false && rules.length > 0) {
                        bodyRules = true;
                    }
                }
            }
        }
        // Requests are always eligible; responses are filtered by content type.
        boolean rewritable = request ? true : isRewritableResponse(event);
        if (bodyRules) {
            if (rewritable) {
                if (request) { // Buffer our request/response body to manipulate.
                    // The flag is set before buffering starts; rewriteBody returns early without
                    // it.
                    event.setAttribute(REQUEST_BODY_RULES_MATCH, Boolean.TRUE); // Mark request as having body rules
                    event.setBufferRequestBody();
                } else {
                    event.setWantResponseBodyDecoded();
                    event.setAttribute(RESPONSE_BODY_RULES_MATCH, Boolean.TRUE);
                    event.setBufferResponseBody();
                }
            } else if (debug) log(event, "Not eligible for body rules", null);
        }
    }

    @Override
    public final void receivedRequest(final ProxyEvent event) {
        rewriteBody(event, true);
    }

    @Override
    public final void receivedResponse(final ProxyEvent event) {
        rewriteBody(event, false);
    }

    private void rewriteBody(final ProxyEvent event, final boolean request) {
        // Skips the body when the header stage found no body rules for this direction.
        if (request ? event.getAttribute(REQUEST_BODY_RULES_MATCH) == null : event.getAttribute(RESPONSE_BODY_RULES_MATCH) == null)
            return; // Rules requiring body are not matched
        if (event.getReceivingBuffer() == null) return; // There is currently no buffer
        final Fields headers = request ? event.getRequestHeader() : event.getResponseHeader(); // Get headers for matching
        // A null charset selects the ISO-8859-1 path below for both decoding and encoding.
        final String charset = headers != null ? ContentTypeUtils.getCharset(headers) : null;
        // The buffer is decoded afresh for each matching index, so a later index sees the bytes
        // written by an earlier one.
        for (final RewriteRuleIndex index : sets) {
            if (event.getAttribute(index) != null) { // Check to see if this matched
                final CompiledRule[] rules = request ? index.getSpecialRequestRules() : index.getSpecialResponseRules();
                if (rules.length > 0) {
                    String body;
                    if (charset != null) {
                        try {
                            // Only the first getReceivingBufferLength bytes are read; the buffer
                            // array may be longer than the body.
                            body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), charset);
                        } catch (final UnsupportedEncodingException ignored) {
                            // Unsupported charset, fall back to ISO-8859-1.
                            try {
                                // Falls back to ISO-8859-1 first, and then to the platform
                                // default.
                                body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), "ISO-8859-1");
                            } catch (final UnsupportedEncodingException ignored1) { // If this fails then use the default
                                body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
                            }
                        }
                    } else {
                        try {
                            body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), "ISO-8859-1");
                        } catch (final UnsupportedEncodingException ignored2) {
                            // Just read as default
                            body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
                        }
                    }
                    // If no rule changed the text, the original bytes are kept unchanged, even
                    // bytes that would not survive a decode and re-encode.
                    final String originalBody = body; // Check to see if rules changed the body at all; then we will re-set. We may leave the buffer the exact same.
                    for (final CompiledRule rule : rules) {
                        if (debug) log(event, "Running: " + rule, null);
                        // Rules are chained: each one gets the previous rule's output.
                        body = rule.rewriteBody(event, body);
                    }
                    if (!originalBody.equals(body)) { // Encode and set new length on the buffer
                        byte[] newBuffer;
                        if (charset != null) {
                            try {
                                newBuffer = body.getBytes(charset);
                            } catch (final UnsupportedEncodingException ignored) {
                                // An unsupported charset here falls straight to the platform
                                // default encoding.
                                newBuffer = body.getBytes();
                            }
                        } else {
                            try {
                                newBuffer = body.getBytes("ISO-8859-1");
                            } catch (final UnsupportedEncodingException ignored1) {
                                newBuffer = body.getBytes(); // Use the default
                            }
                        }
                        event.setReceivingBuffer(newBuffer);
                        // The length must match the new array so readers take every new byte:
                        // "abc" rewritten to "abcd" in ISO-8859-1 gives length 4.
                        event.setReceivingBufferLength(newBuffer.length);
                        event.addTag(tag);
                    }
                }
            }
        }
    }

    /**
     * Runs every rule even after one matches, so all header rewrites apply; returns true if any
     * rule reported a change.
     */
    private boolean applyHeaderRules(final ProxyEvent event, final Fields fields, final CompiledRule[] rules) {
        boolean matched = false;
        for (final CompiledRule rule : rules) {
            if (debug) log(event, "Testing: " + rule, null);
            if (rule.rewriteHeaders(event, fields, "header")) {
                matched = true;
            }
        }
        return matched;
    }
}
