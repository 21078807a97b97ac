/*
 * Keeps a list of recorded transactions in which each response body appears once. add consults an
 * overridden contains, which treats two transactions as equal when their response sizes match and
 * their decoded body texts are equal. addAll and the copying constructor send every element
 * through add, so duplicates inside the incoming collection are dropped as well.
 */
package com.solsavo.validator;

import com.solsavo.model.RecordedTransaction;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ArrayList of transactions that ignores a transaction whose response
 * body duplicates one already in the list.
 *
 */
public class UniqueTransactionResponseList extends ArrayList< RecordedTransaction> {

    private static final long serialVersionUID = 1;

    public UniqueTransactionResponseList() {
    }

    public UniqueTransactionResponseList(List< RecordedTransaction> list) {
        addAll(list);
    }

    @Override
    public boolean contains(Object object) {
        // Elements equal under the list's normal equals check count first; the body comparison
        // below runs only when that check fails.
        if (super.contains(object)) {
            return true;
        } else {
            if (object instanceof RecordedTransaction) {
                final RecordedTransaction tk = ( RecordedTransaction) object;
                final long size = tk.getResponseSize();
                String contents = null;
                for (RecordedTransaction each : this) {
                    final RecordedTransaction userRequest = each;
                    // Sizes are compared before decoding, so bodies are decoded only for same-size
                    // candidates; the probe's text is decoded once and then reused.
                    if (userRequest.getResponseSize() == size) {
                        if (contents == null) {
                            try {
                                contents = tk.getDecodedResponseBodyText();
                            } catch (ContentEncodingException ex) {
                                // If the probe's body cannot be decoded, it is treated as new and
                                // will be added.
                                return false;
                            } catch (UnsupportedContentEncodingException ex) {
                                return false;
                            }
                        }

                        try {
                            final String userRequestContents = userRequest.getDecodedResponseBodyText();
                            // Two null decoded bodies count as duplicates, and a list entry whose
                            // body fails to decode is skipped. For example, with two 120-byte
                            // responses holding identical text, the second add returns false.
                            if (contents == null && userRequestContents == null) {
                                return true;
                            } else if (contents != null && userRequestContents != null && contents.equals(userRequestContents)) {
                                return true;
                            }
                        } catch (ContentEncodingException ex) {
                        } catch (UnsupportedContentEncodingException ex) {
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean add(RecordedTransaction object) {
        if (contains(object)) {
            return false;
        } else {
            return super.add(object);
        }
    }

    @Override
    public boolean addAll(Collection< ? extends RecordedTransaction> c) {
        boolean modified = false;
        for (RecordedTransaction each : c) {
            if (add(each)) {
                modified = true;
            }
        }
        return modified;
    }
}
