/*
 * Event sent to model listeners. The source is the node that fired it. The subject is the child
 * added or removed, and is null for a plain change. peripheralChange is a flag that the shorter
 * constructors set to false.
 */
package com.solsavo.model;

import java.util.EventObject;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ModelEvent extends EventObject {
  
  private static final long serialVersionUID = 1L;
  
  @Getter private final @Nullable ModelNode2 subject;
  @Getter private final boolean peripheralChange;
  
  public ModelEvent(@NonNull final ModelNode2 source) {
    this(source, null);
  }
  
  /**
   * ModelNode2 uses this form for child additions and removals, passing the affected child as
   * subject.
   */
  public ModelEvent(@NonNull final ModelNode2 source, @Nullable final ModelNode2 subject) {
    this(source, subject, false); 
  }
  
  public ModelEvent(@NonNull final ModelNode2 source, @Nullable final ModelNode2 subject, final boolean peripheralChange) {
    super(source);
    this.subject = subject;
    this.peripheralChange = peripheralChange;
  }
  
}
