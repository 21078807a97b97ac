package com.solsavo.gui.session.sequence;

import com.solsavo.gui.navigator.ChangeBroadcaster;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.lib.SortedArrayList;
import com.solsavo.model.DatedItem;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelFilter;
import com.solsavo.model.Session2;

import javax.swing.SwingUtilities;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractSessionTreeSync extends ChangeBroadcaster<ModelNode2> implements DescendantListener {
   protected SortedArrayList<ModelNode2> sortedNodes;
   private final SelectionListener context;
   private ModelFilter filter;
   private int limit;
   private boolean updating;
   @NonNull
   private final Session2 session;

   public AbstractSessionTreeSync(@NonNull Session2 session, SelectionListener context) {
      this.session = session;
      this.context = context;
      this.sortedNodes = new SortedArrayList<>(new NodeOrderComparator());
      session.addTreeListener(this);
      this.initialize();
      this.addSubtree(session);
   }

   protected abstract void initialize();

   private void addSubtree(@NonNull ModelNode2 modelNode) {
      if (modelNode instanceof DatedItem) {
         this.addNodeIfMatching(modelNode);
      } else {
         synchronized(modelNode) {
            for (ModelNode2 child : modelNode.getChildren()) {
               this.addSubtree(child);
            }

         }
      }
   }

   synchronized void addNodeIfMatching(@NonNull ModelNode2 node) {
      this.updating = true;
      if (this.filter != null && !this.filter.accepts(node)) {
         this.removeNode(node);
      } else {
         this.insertNode(node);
      }

      this.updating = false;
   }

   private synchronized void insertNode(ModelNode2 node) {
      int index;
      if ((index = this.sortedNodes.addSortedIfAbsent(node)) >= 0) {
         this.onNodeInserted(node, index);
         if (this.limit > 0) {
            while(this.sortedNodes.size() > this.limit) {
               this.removeFirstNode();
            }
         }

         if (this.context != null) {
            this.context.select(node);
         }

         this.fireChanged();
      }

   }

   protected abstract void onNodeInserted(ModelNode2 modelNode, int index);

   final synchronized void removeNode(ModelNode2 modelNode) {
      int index;
      if ((index = this.sortedNodes.removeSorted(modelNode)) >= 0) {
         this.onNodeRemoved(index);
         this.scanListeners();
      }

   }

   public final synchronized int indexOfNode(ModelNode2 modelNode) {
      return this.sortedNodes.indexOf(modelNode);
   }

   public final synchronized int nodeCount() {
      return this.sortedNodes.size();
   }

   protected abstract void onNodeRemoved(int index);

   private synchronized void removeFirstNode() {
      if (this.sortedNodes.remove(0) != null) {
         this.onNodeRemoved(0);
      }

   }

   @Override
   public void modelDescendantAdded(ModelEvent modelevent) {
      ModelNode2 node;
      if ((node = modelevent.getSubject()) != null && node instanceof DatedItem) {
         SwingUtilities.invokeLater(new NodeAddedTask(this, node));
      }

   }

   @Override
   public void modelDescendantRemoved(ModelEvent modelevent) {
      ModelNode2 node;
      if ((node = modelevent.getSubject()) != null && node instanceof DatedItem) {
         SwingUtilities.invokeLater(new NodeRemovedTask(this, node));
      }

   }

   @Override
   public void modelDescendantChanged(ModelEvent modelevent) {
      ModelNode2 node;
      if ((node = (ModelNode2)modelevent.getSource()) != null && node instanceof DatedItem) {
         SwingUtilities.invokeLater(new NodeChangedTask(this, node));
      }

   }

   protected abstract void onNodeUpdated(int index);

   public final synchronized void setFilter(ModelFilter filter) {
      this.filter = filter;
      this.addSubtree(this.session);
   }

   public final synchronized void setLimit(int limit) {
      // Lifting or raising the limit re-adds nodes that were trimmed before
      boolean add = this.limit > 0 && (limit <= 0 || limit > this.limit);

      this.limit = limit;
      if (add) {
         this.addSubtree(this.session);
      } else if (this.limit > 0) {
         while(this.sortedNodes.size() > this.limit) {
            this.removeFirstNode();
         }
      }

   }

   @Generated
   @NonNull
   public final Session2 getSession() {
      return this.session;
   }

   @Generated
   public final boolean isUpdating() {
      return this.updating;
   }
}
