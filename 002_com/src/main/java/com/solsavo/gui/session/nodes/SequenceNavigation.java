/*
 * Keeps a sorted mirror of the session's DatedItem nodes in the order of NodeComparator and
 * reports index changes to subclasses through onInserted, onRemovedAt and onUpdatedAt. The
 * constructor registers for descendant events, calls initialize, then walks the whole session.
 * Add, remove and change events are queued with invokeLater as AddNodeTask, RemoveNodeTask and
 * UpdateNodeTask. setFilter and setLimit change what is kept and walk the session again where
 * needed. Each new insertion notifies the selection listener and fires a change.
 */
package com.solsavo.gui.session.nodes;

import com.solsavo.gui.navigator.ChangeNotifier;
import com.solsavo.lib.SortedArrayList;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;
import com.solsavo.model.DatedItem;
import com.solsavo.model.Session2;

import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Keeps a sorted list of the DatedItem nodes under a session, optionally filtered and size-limited.
 * Model events update it on the Swing event thread.
 */
public abstract class SequenceNavigation extends ChangeNotifier<ModelNode2> implements DescendantListener {
   @NonNull
   private final Session2 session;
   private final SelectionListener listener;
   /**
    * Subclasses read this list, and every index passed to their callbacks refers to a position in
    * it.
    */
   protected SortedArrayList<ModelNode2> nodes;
   /**
    * A value of zero or less means no limit.
    */
   private int maxSize;
   private NodeFilter filter;
   /**
    * This is true only while offerNode runs; isUpdating reads it without taking the lock.
    */
   private boolean updating;

   public SequenceNavigation(@NonNull Session2 session, SelectionListener sl) {
      this.session = session;
      listener = sl;
      this.nodes = new SortedArrayList(new NodeComparator());
      // initialize runs here, before the list is filled and before any subclass field
      // initializers. addSortedIfAbsent stops duplicates when an event arrives for a node the walk
      // already collected.
      session.addDescendantListener(this);
      initialize();
      addSubtree(session);
   }

   protected abstract void initialize();

   /**
    * DatedItem nodes are collected without descending into them. Other nodes are walked recursively,
    * holding each node's lock while its children are iterated.
    */
   private void addSubtree(@NonNull ModelNode2 modelNode2) {
      if (modelNode2 instanceof DatedItem) {
         offerNode(modelNode2);
      } else {
         synchronized(modelNode2) {
            Iterator localIterator = modelNode2.getChildren().iterator();

            while(localIterator.hasNext()) {
               ModelNode2 child = (ModelNode2)localIterator.next();
               addSubtree(child);
            }
         }
      }

   }

   /**
    * A node that fails the filter is removed if present. So walking the session again after a
    * filter change both adds newly matching nodes and drops ones that no longer match.
    */
   private synchronized void offerNode(@NonNull ModelNode2 modelNode2) {
      this.updating = true;
      if (this.filter == null || this.filter.matches(modelNode2)) {
         this.insertNode(modelNode2);
      } else {
         this.removeNode(modelNode2);
      }

      this.updating = false;
   }

   /**
    * A negative result means the node was already listed, so there is no callback, selection or
    * change event. With a limit of 3 and three nodes, a fourth insert reports its index, then
    * evicts index 0, which is the new node itself if it sorts first.
    */
   private synchronized void insertNode(ModelNode2 modelNode2) {
      int index;
      if ((index = this.nodes.addSortedIfAbsent(modelNode2)) >= 0) {
         this.onInserted(modelNode2, index);
         if (this.maxSize > 0) {
            while(this.nodes.size() > this.maxSize) {
               this.evictOldest();
            }
         }

         if (this.listener != null) {
            this.listener.select(modelNode2);
         }

         this.fireChanged();
      }

   }

   protected abstract void onInserted(ModelNode2 modelNode2, int i);

   /**
    * This method has package access so that RemoveNodeTask can call it. It does nothing for a node
    * that is not listed.
    */
   final synchronized void removeNode(ModelNode2 modelNode2) {
      int index;
      if ((index = this.nodes.removeSorted(modelNode2)) >= 0) {
         this.onRemovedAt(index);
         this.scan();
      }

   }

   public final synchronized int indexOfNode(ModelNode2 modelNode2) {
      return this.nodes.indexOf(modelNode2);
   }

   public final synchronized int nodeCount() {
      return this.nodes.size();
   }

   protected abstract void onRemovedAt(int i);

   /**
    * Index 0 is the earliest node in comparator order, and this is called only while the size
    * exceeds a positive limit, so the list is never empty here.
    */
   private synchronized void evictOldest() {
      if (this.nodes.remove(0) != null) {
         this.onRemovedAt(0);
      }

   }

   /**
    * The change is deferred to the Swing event thread. Subjects that are not DatedItem are ignored.
    */
   @Override
   public void modelDescendantAdded(ModelEvent modelEvent) {
      ModelNode2 modelNode2;
      if ((modelNode2 = modelEvent.getSubject()) != null && modelNode2 instanceof DatedItem) {
         SwingUtilities.invokeLater(new AddNodeTask(this, modelNode2));
      }

   }

   @Override
   public void modelDescendantRemoved(ModelEvent modelEvent) {
      ModelNode2 modelNode2;
      if ((modelNode2 = modelEvent.getSubject()) != null && modelNode2 instanceof DatedItem) {
         SwingUtilities.invokeLater(new RemoveNodeTask(this, modelNode2));
      }

   }

   @Override
   public void modelDescendantChanged(ModelEvent modelEvent) {
      ModelNode2 modelNode2;
      // Change events take the node from getSource, while add and remove events use getSubject.
      if ((modelNode2 = (ModelNode2)modelEvent.getSource()) != null && modelNode2 instanceof DatedItem) {
         SwingUtilities.invokeLater(new UpdateNodeTask(this, modelNode2));
      }

   }

   protected abstract void onUpdatedAt(int i);

   /**
    * A null filter accepts every node. The walk offers each DatedItem node again, but nodes no
    * longer under the session are not touched by it.
    */
   public final synchronized void setFilter(NodeFilter filter) {
      this.filter = filter;
      this.addSubtree(this.session);
   }

   /**
    * A limit going from 100 to 200, or from 100 to 0, walks the session again. Going from 100 to
    * 50, or from 0 to 50, just evicts the earliest nodes until 50 remain.
    */
   public final synchronized void setLimit(int maxSize) {
      // Raising or removing an existing limit needs a rescan to bring back evicted nodes
      boolean fullRescan = this.maxSize > 0 && (maxSize <= 0 || maxSize > this.maxSize);
      this.maxSize = maxSize;
      if (fullRescan) {
         this.addSubtree(this.session);
      } else if (this.maxSize > 0) {
         while(this.nodes.size() > this.maxSize) {
            this.evictOldest();
         }
      }

   }

   public final @NonNull Session2 getSession() {
      return this.session;
   }

   public final boolean isUpdating() {
      return this.updating;
   }

}
