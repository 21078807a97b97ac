/*
 * Gathers RecordedExchange objects into a list without duplicates. One way is visiting model
 * trees, where each connection node reached is added once. The other is following an exchange's
 * referees transitively. Both paths share one visited set, so an exchange gathered by either is
 * never added again. The list is supplied by the caller or created empty.
 */
package com.solsavo.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

public final class ConnectionCollector extends AbstractModelVisitor {
  
  @Getter private final List<RecordedExchange> connections;
  private final Set<RecordedExchange> visited = new HashSet<RecordedExchange>();
  
  public ConnectionCollector() {
    this(new ArrayList<RecordedExchange>());
  }
  
  public ConnectionCollector(final List<RecordedExchange> connections) {
    this.connections = connections;
  }
  
  public final void collect(final ModelNode2[] nodes) {
    acceptAll(nodes);
  }
  
  public final void collect(final RecordedExchange connection) {
    // The working copy grows while it is iterated, giving a breadth-first walk over referees of
    // referees. The starting connection itself is not added.
    final List referees = new ArrayList(connection.getReferees());
    // The size is re-read on each pass because addAll below appends to the list being walked.
    for (int i = 0; i < referees.size(); i++) {
      final RecordedExchange referee = (RecordedExchange) referees.get(i);
      if (!visited.contains(referee)) {
        connections.add(referee);
        visited.add(referee);
        referees.addAll(referee.getReferees());
      }
    }
  }
  
  @Override
  public final void visitConnection(final RecordedExchange connection) {
    if (!visited.contains(connection)) {
      connections.add(connection);
      visited.add(connection);
    }
  }
  
}
