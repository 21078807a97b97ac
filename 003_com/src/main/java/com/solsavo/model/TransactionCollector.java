/*
 * Visitor that gathers each TransactionRecord it meets only once, either into a list or by handing
 * it to a consumer. A visited set shared by tree visits and referee walks prevents repeats.
 */
package com.solsavo.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import lombok.Getter;

public final class TransactionCollector extends RecursiveModelVisitor {

    @Getter
    private final List<TransactionRecord> items;
    /**
     * Each constructor sets one of items and consumer and leaves the other null.
     */
    private final Consumer<TransactionRecord> consumer;
    /**
     * Also stops reference cycles in addDescendants.
     */
    private final Set<TransactionRecord> visited = new HashSet<>();

    public TransactionCollector() {
        this(new ArrayList<>());
    }

    public TransactionCollector(List<TransactionRecord> items) {
        this.items = items;
        consumer = null;
    }

    public TransactionCollector(Consumer<TransactionRecord> consumer) {
        items = null;
        this.consumer = consumer;
    }

    public final void addAll(ModelNode2[] nodes) {
        visitAll(nodes);
    }

    public final void addDescendants(TransactionRecord tx) {
        // Breadth-first walk that uses the growing list as its queue. For example, if tx refers to
        // A and B, and A refers to B and C, then A, B and C are each added once and tx itself is
        // not.
        var all = new ArrayList<TransactionRecord>(tx.getReferees());
        for (int i = 0; i < all.size(); i++) {
            var t = all.get(i);
            if (!visited.contains(t)) {
                items.add(t);
                visited.add(t);
                all.addAll(t.getReferees());
            }
        }
    }

    @Override
    public final void visit(TransactionRecord tx) {
        // Each transaction goes once to the consumer if there is one, else to the list
        if (!visited.contains(tx)) {
            visited.add(tx);
            if (consumer != null) {
                consumer.accept(tx);
                return;
            }
            items.add(tx);
        }
    }

    // The names under which the callers in the other parts reach the members above.

    public final void collectAll(ModelNode2[] nodes) {
        addAll(nodes);
    }

    public final void collectDescendants(TransactionRecord tx) {
        addDescendants(tx);
    }

    public final List<TransactionRecord> getTransactions() {
        return items;
    }

    public final void collect(ModelNode2[] nodes) {
        addAll(nodes);
    }

}
