/*
 * Searches one recorded exchange with the listener's compiled pattern and reports the hits to the
 * search callback. run checks for cancellation and takes a shared permit for large exchanges. It
 * then scans the URL, request header, request body, response header and response body in that
 * order, each only if its bit (16, 1, 2, 4, 8) is set in partMask. Hits gather in a list created
 * on the first match. The outer finally sends exactly one onHitsAdded batch, empty when nothing
 * matched, so the callback's count of finished tasks stays in step even after a cancel or
 * interrupt.
 */
package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.lib.BodyTextDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

final class SearchTask implements Runnable {
    private final Matcher matcher;
    private List<SearchHit> searchHits;
    private FindListener findListener;
    private TransactionRecord recordedExchange;
    private ModelNode2 modelNode2;

    SearchTask(FindListener findListener, TransactionRecord recordedExchange, ModelNode2 modelNode2) {
        this.findListener = findListener;
        this.recordedExchange = recordedExchange;
        this.modelNode2 = modelNode2;
        // Each task makes its own Matcher from the listener's pattern and resets it for every text
        // in addMatches.
        this.matcher = findListener.pattern.matcher("");
        this.searchHits = null;
    }

    @Override
    public final void run() {
        try {
            if (!this.findListener.callback.isCancelled()) {
                boolean isConnect = "CONNECT".equals(this.recordedExchange.getMethod());
                // large exchanges are only searched while holding a permit
                boolean large = this.recordedExchange.getSize() > 1000000L;
                if (large) {
                    try {
                        // On interrupt the task returns without scanning; the outer finally still
                        // reports an empty batch.
                        SearchRunner.searchSlots.acquire();
                    } catch (InterruptedException e) {
                        return;
                    }
                }

                try {
                    // Checked again because the wait for a permit can outlast a cancel.
                    if (!this.findListener.callback.isCancelled()) {
                        if ((this.findListener.partMask & 16) != 0) {
                            this.addMatches(this.modelNode2, 16, this.recordedExchange.getUrlString());
                        }

                        if (this.recordedExchange.getRequestHeader() != null && (this.findListener.partMask & 1) != 0) {
                            this.addMatches(this.modelNode2, 1, this.recordedExchange.getRequestHeader().toString());
                        }

                        // Bodies are skipped for CONNECT exchanges and for content types that
                        // isSearchable rejects; a body whose decoding throws IOException adds no
                        // hits.
                        if (this.recordedExchange.hasRequestBody() && (this.findListener.partMask & 2) != 0 && !isConnect && isSearchable(BodyTextDecoder.getContentType(this.recordedExchange.getRequestHeader(), true, this.recordedExchange.getPath()))) {
                            try {
                                this.addMatches(this.modelNode2, 2, BodyTextDecoder.decodeText(this.recordedExchange.getRequestHeader(), this.recordedExchange.getDecodedRequestBody()));
                            } catch (IOException e) {
                            }
                        }

                        if (this.recordedExchange.getResponseHeader() != null && (this.findListener.partMask & 4) != 0) {
                            this.addMatches(this.modelNode2, 4, this.recordedExchange.getResponseHeader().toString());
                        }

                        if (this.recordedExchange.hasResponseBody() && (this.findListener.partMask & 8) != 0 && !isConnect && isSearchable(BodyTextDecoder.getContentType(this.recordedExchange.getResponseHeader(), false, this.recordedExchange.getPath()))) {
                            try {
                                this.addMatches(this.modelNode2, 8, BodyTextDecoder.decodeText(this.recordedExchange.getResponseHeader(), this.recordedExchange.getDecodedResponseBody()));
                            } catch (IOException e) {
                            }
                        }
                    }
                } finally {
                    if (large) {
                        SearchRunner.searchSlots.release();
                    }

                }
            }
        } finally {
            if (this.searchHits == null) {
                this.findListener.callback.onHitsAdded(Collections.emptyList());
            } else {
                this.findListener.callback.onHitsAdded(this.searchHits);
            }

        }

    }

    /**
     * A null type counts as searchable; otherwise text types pass, types BodyTextDecoder calls
     * binary are refused, and any other type is allowed.
     */
    private static boolean isSearchable(String contentType) {
        if (contentType == null) {
            return true;
        } else if (BodyTextDecoder.isText(contentType)) {
            return true;
        } else {
            return BodyTextDecoder.isBinary(contentType) ? false : true;
        }
    }

    private void addMatches(ModelNode2 modelNode2, int location, String value) {
        this.matcher.reset(value);

        while(this.matcher.find()) {
            int start = this.matcher.start();
            int end = this.matcher.end();
            // Empty matches, such as those from a pattern like "a*", are dropped, so every hit
            // spans at least one character.
            if (end > start) {
                if (this.searchHits == null) {
                    this.searchHits = new ArrayList();
                }

                this.searchHits.add(new SearchHit(modelNode2, location, start, end, value));
            }
        }

    }
}
