/*
 * Searches one transaction for the shared pattern and reports the hits to the search progress as
 * one batch. The mode bitmask on the search context picks which parts are scanned: 16 URL, 1
 * request header, 2 request body, 4 response header and 8 response body. The same bit is stored on
 * each hit. A body is decoded to text and searched unless its media type is known to be binary. On
 * every path, run ends by calling addResults once, possibly with an empty list, so the progress
 * counts this task as a completed phase.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.lib.CompressionUtils;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

final class FindTask implements Runnable {

    private final Matcher matcher;
    /**
     * Stays null until the first non-empty match, so a task with no hits allocates no list.
     */
    private List<ModelNodeHit> matches;
    private TransactionRecord transaction;
    private ModelNode2 target;
    private SearchEventListener context;

    FindTask(SearchEventListener searchEventListener, TransactionRecord transaction, ModelNode2 target) {
        this.transaction = transaction;
        this.target = target;
        this.context = Objects.requireNonNull(searchEventListener);
        // Each task gets its own Matcher, built against an empty string and reset for each value,
        // so tasks on different threads do not share matcher state.
        this.matcher = searchEventListener.pattern.matcher("");
        this.matches = null;
    }

    @Override
    public final void run() {
        try {
            // Skips the work when the search has already ended; the finally still reports an empty
            // batch, which addResults then ignores.
            if (context.progress.isFinished()) {
                return;
            }

            // The bodies of CONNECT transactions are skipped below; only the URL and headers are
            // searched.
            final boolean isConnect = "CONNECT".equals(transaction.getMethod());
            // large transactions are searched under a shared permit
            final boolean shouldThrottle = transaction.getTotalResponseBytes() > 1_000_000;
            // Transactions with more than 1,000,000 response bytes take a permit from the shared
            // pool, which limits how many large ones are scanned at once; the inner finally gives
            // the permit back.
            if (shouldThrottle) {
                try {
                    FindJob.searchPermits.acquire();
                } catch (InterruptedException e) {
                    // No permit was taken, so return before entering the try whose finally would
                    // release one.
                    return;
                }
            }
            try {
                // Checked again after the wait, since the search may have finished while this task
                // was blocked.
                if (context.progress.isFinished()) {
                    return;
                }

                // match url
                if ((context.mode & 16) != 0) {
                    collectMatches(target, 16, transaction.getUrlString());
                }

                // match request header
                if (transaction.getRequestHeader() != null && (context.mode & 1) != 0) {
                    collectMatches(target, 1, transaction.getRequestHeader().toString());
                }

                // match request body
                if (transaction.hasRequestBody() && (context.mode & 2) != 0 && !isConnect) {
                    final String mediaType = ContentTypeUtils.getMediaTypeOrGuess(transaction.getRequestHeader(), true, transaction.getPath());
                    // A body of unknown type is searched too; only media types flagged binary are
                    // skipped.
                    if (isSearchableText(mediaType)) {
                        // A body that cannot be decoded is skipped, and hits already found in
                        // other parts are kept.
                        try {
                            final String text = ContentTypeUtils.detectCharset(transaction.getRequestHeader(), transaction.getDecodedRequestBody());
                            collectMatches(target, 2, text);
                        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e) {
                            // ignore
                        }
                    }
                }

                // match response header
                if (transaction.getResponseHeader() != null && (context.mode & 4) != 0) {
                    collectMatches(target, 4, transaction.getResponseHeader().toString());
                }

                // match response body
                if (transaction.hasResponseBody() && (context.mode & 8) != 0 && !isConnect) {
                    final String mediaType = ContentTypeUtils.getMediaTypeOrGuess(transaction.getResponseHeader(), false, transaction.getPath());
                    if (isSearchableText(mediaType)) {
                        try {
                            final String text = ContentTypeUtils.detectCharset(transaction.getResponseHeader(), transaction.getDecodedResponseBody());
                            collectMatches(target, 8, text);
                        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e) {
                            // ignore
                        }
                    }
                }
            } finally {
                if (shouldThrottle) {
                    FindJob.searchPermits.release();
                }
            }
        } finally {
            // Reporting in finally means an early return or an exception still completes this
            // phase in the progress counts.
            if (matches == null) {
                context.progress.addResults(Collections.emptyList());
            } else {
                context.progress.addResults(matches);
            }
        }
    }

    /**
     * Returns false only for a media type known to be binary; a null or unclassified type counts
     * as searchable text.
     */
    private static boolean isSearchableText(String mediaType) {
        if (mediaType == null) {
            return true; // unknown
        }
        if (ContentTypeUtils.isText(mediaType)) {
            return true;
        }
        if (ContentTypeUtils.isBinary(mediaType)) {
            return false;
        }
        return true; // unknown
    }

    private void collectMatches(ModelNode2 node, int mode, String value) {
        final Matcher matcher = this.matcher;
        matcher.reset(value);
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            // Zero-length matches are dropped; for example, the pattern a* on "bcd" finds an empty
            // match at each position, and none of them is kept.
            if (end > start) {
                if (matches == null) {
                    matches = new ArrayList<>();
                }
                matches.add(new ModelNodeHit(node, mode, start, end, value));
            }
        }
    }
}
