/*
 * Holds one paused transaction and the side, request or response, that it stopped on. It also
 * keeps a completed flag and a done flag for each side. Change listeners are kept in a list that
 * is created on first use. complete() sets the completed flag and then notifies each listener with
 * one shared ChangeEvent, which is also built on first use.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public class Breakpoint {

   /**
    * Null until the first addChangeListener call, so a breakpoint that no listener has joined
    * skips notification entirely in complete().
    */
   private transient EventListenerList listeners;
   private transient ChangeEvent changeEvent;
   @Getter
   private final @NonNull TransactionRecord transaction;

   @Getter
   private boolean completed;

   @Getter
   private boolean requestDone;
   @Getter
   private boolean responseDone;

   @Getter
   private final @NonNull TransactionSide side;

   public Breakpoint(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
      this.side = side;
      this.transaction = transaction;
   }

   public final synchronized void addChangeListener(@NonNull ChangeListener listener) {
      if (this.listeners == null) {
         this.listeners = new EventListenerList();
      }

      this.listeners.add(ChangeListener.class, listener);
   }

   public final synchronized void removeChangeListener(@NonNull ChangeListener listener) {
      if (this.listeners != null) {
         this.listeners.remove(ChangeListener.class, listener);
      }

   }

   @Override
   public String toString() {
      return this.transaction.toString();
   }

   /**
    * The completed flag is set before any listener runs, so a listener that reads isCompleted
    * already sees true.
    */
   public final void complete() {
      this.completed = true;
      if (this.listeners == null) {
         return;
      }

      Object[] listenerList;
      // getListenerList returns class and listener pairs side by side, so i starts at the class
      // slot of the last pair: with two listeners the array has four entries and i goes 2, then 0.
      int i = (listenerList = this.listeners.getListenerList()).length - 2;

      // Notify the change listeners, last registered first
      while(i >= 0) {
         if (listenerList[i] == ChangeListener.class) {
            if (this.changeEvent == null) {
               this.changeEvent = new ChangeEvent(this);
            }

            ((ChangeListener)listenerList[i + 1]).stateChanged(this.changeEvent);
         }

         i -= 2;
      }

   }

   public final void markRequestDone() {
      this.requestDone = true;
   }

   public final void markResponseDone() {
      this.responseDone = true;
   }
}
