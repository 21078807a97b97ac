/*
 * List of transaction records that refuses duplicates by content as well as by equality. A record
 * counts as a duplicate if an existing entry is equal to it, or has the same response size and the
 * same response text (two null texts also match). Every addition, including the copying
 * constructor, goes through add.
 */
package com.solsavo.validator;

import com.solsavo.model.TransactionRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Only adds a response if the response size and response content
 * are not equal to an existing response.
 */
public class UniqueTransactionResponseList extends ArrayList<TransactionRecord> {

    private static final long serialVersionUID = 1L;

    public UniqueTransactionResponseList() {
        super();
    }

    public UniqueTransactionResponseList(List<TransactionRecord> list) {
        super();
        // Routed through the overriding addAll, so duplicates inside the given list are dropped
        // too. For example, two records with the same size and the text "abc" leave one entry.
        addAll(list);
    }

    @Override
    public boolean contains(Object o) {
        if (super.contains(o)) {
            return true;
        } else if (o instanceof TransactionRecord) {
            long size = ((TransactionRecord) o).getResponseSize2();
            // The candidate's text is fetched lazily, only once an entry of equal size is found,
            // and at most once per call.
            String t2 = null;
            for (TransactionRecord trans : this) {
                if (trans.getResponseSize2() == size) {
                    if (t2 == null) {
                        t2 = ((TransactionRecord) o).getResponseText();
                    }

                    String t1 = trans.getResponseText();

                    if (t2 == null && t1 == null) {
                        return true;
                    } else if (t2 != null && t1 != null && t2.equals(t1)) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    @Override
    public boolean add(TransactionRecord e) {
        // Returns false and leaves the list unchanged for a duplicate, so callers can tell whether
        // the record was kept.
        if (contains(e)) {
            return false;
        }
        return super.add(e);
    }


    @Override
    public boolean addAll(Collection<? extends TransactionRecord> c) {
        // True if at least one record was kept, false if all were duplicates or the collection was
        // empty.
        boolean addedSomething = false;
        for (TransactionRecord trans : c) {
            if (add(trans)) {
                addedSomething = true;
            }
        }
        return addedSomething;
    }

}
