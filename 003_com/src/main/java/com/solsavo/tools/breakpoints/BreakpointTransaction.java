package com.solsavo.tools.breakpoints;

import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionSide;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public class BreakpointTransaction {

  private transient EventListenerList listenerList;
  private transient ChangeEvent changeEvent;

  private final @NonNull RecordedTransaction exchange;
  private boolean released;
  private boolean held;
  private boolean aborted;
  private final @NonNull TransactionSide side;

  public BreakpointTransaction(@NonNull RecordedTransaction exchange, @NonNull TransactionSide side) {
    this.side = side;
    this.exchange = exchange;
  }

  public final synchronized void addChangeListener(@NonNull ChangeListener listener) {
    if (listenerList == null) {
      listenerList = new EventListenerList();
    }

    listenerList.add(ChangeListener.class, listener);
  }

  public final synchronized void removeChangeListener(@NonNull ChangeListener listener) {
    if (listenerList != null) {
      listenerList.remove(ChangeListener.class, listener);
    }
  }

  @Override
  public String toString() {
    return exchange.toString();
  }

  public final void release() {
    this.released = true;

    // Notify all change listeners...
    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }

        ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }

  @Generated public final @NonNull RecordedTransaction getExchange() {
    return this.exchange;
  }

  @Generated public final boolean isReleased() {
    return this.released;
  }

  @Generated public final boolean isHeld() {
    return this.held;
  }

  @Generated public final void hold() {
    this.held = true;
  }

  @Generated public final boolean isAborted() {
    return this.aborted;
  }

  @Generated public final void abort() {
    this.aborted = true;
  }

  @Generated public final @NonNull TransactionSide getSide() {
    return this.side;
  }
}
