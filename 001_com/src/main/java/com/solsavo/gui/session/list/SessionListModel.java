/*
 * Keeps a sorted, optionally filtered and size-capped list of the transaction records found under
 * a session, and reports inserts, removals and updates to a concrete view through abstract hooks.
 * The constructor registers as a tree listener, calls initView, and then walks the session tree,
 * so the view exists before the first itemInserted. Tree events can arrive on any thread; they are
 * forwarded to the Swing event thread as small tasks that call back into removeItem, indexOf and
 * itemUpdated. Changes are synchronized on the model, and each newly inserted node is passed to
 * the selection listener.
 */
package com.solsavo.gui.session.list;

import com.solsavo.gui.navigator.RevealRegistry;
import com.solsavo.lib.SortedArrayList;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelFilter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionRecord;

import javax.swing.SwingUtilities;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public abstract class SessionListModel extends RevealRegistry<ModelNode2> implements DescendantListener {
   @Getter
   private final @NonNull Session2 modelRoot;

   private final SelectionListener selectionListener;

   @Getter
   private boolean updating;

   /**
    * Entries stay in SessionComparator order with no duplicates; index 0 is the entry removeOldest
    * drops first when the cap is exceeded.
    */
   protected SortedArrayList<ModelNode2> items;

   private ModelFilter filter;

   /**
    * Cap on the number of listed items; zero or a negative value means no cap.
    */
   private int maxSize;

   public SessionListModel(@NonNull Session2 session, SelectionListener listener) {
      modelRoot = session;
      selectionListener = listener;

      items = new SortedArrayList<ModelNode2>(new SessionComparator());
      session.addTreeListener(this);
      // Called from this constructor, so subclass field initializers have not yet run; it runs
      // before any item is added.
      initView();
      addRecursively(session);
   }

   protected abstract void initView();

   // Only transactions are listed; any other node is walked for its children.
   private void addRecursively(@NonNull ModelNode2 m) {
      if (m instanceof TransactionRecord) {
         applyItem(m);
      } else {
         // Holds the node's monitor while its children are walked, so code that changes children
         // under the same monitor cannot interleave.
         synchronized (m) {
            for (ModelNode2 n : m.getChildren()) {
               addRecursively(n);
            }
         }
      }
   }

   /**
    * Re-tests one transaction against the current filter: accepted nodes are inserted if missing
    * and rejected ones removed if present, so running it over the whole tree brings the list in
    * line with the filter; updating is true only during this call.
    */
   private synchronized void applyItem(@NonNull ModelNode2 m) {
      updating = true;
      if (filter == null || filter.accepts(m)) {
         insertItem(m);
      } else {
         removeItem(m);
      }
      updating = false;
   }

   private synchronized void insertItem(ModelNode2 m) {
      int j;
      // A negative result skips all follow-up, so only a non-negative index counts as a fresh
      // insert that fires events, trims, selects and reveals.
      if ((j = items.addSortedIfAbsent(m)) >= 0) {
         itemInserted(m, j);
         // Example: with maxSize 3, a fourth insert makes the size 4, so removeOldest runs once
         // and fires itemRemoved(0); if the new node sorted first, it is the one dropped.
         if (maxSize > 0) {
            while (items.size() > maxSize) {
               removeOldest();
            }
         }
         if (selectionListener != null) {
            selectionListener.select(m);
         }
         revealAll();
      }
   }

   protected abstract void itemInserted(ModelNode2 m, int j);

   /**
    * Package-private so ItemRemovedTask can call it; a node that is not listed is ignored, and
    * checkAll runs only after an actual removal.
    */
   final synchronized void removeItem(ModelNode2 m) {
      int j = 0;
      if ((j = items.removeSorted(m)) >= 0) {
         itemRemoved(j);
         checkAll();
      }
   }

   public final synchronized int indexOf(ModelNode2 modelNode) {
      return items.indexOf(modelNode);
   }

   public final synchronized int getItemCount() {
      return items.size();
   }

   protected abstract void itemRemoved(int j);

   /**
    * Drops the first entry in sort order and notifies the view at index 0.
    */
   private synchronized void removeOldest() {
      if (items.remove(0) != null) {
         itemRemoved(0);
      }
   }

   @Override
   public void modelDescendantAdded(ModelEvent ev) {
      ModelNode2 subject;
      // Only TransactionRecord subjects matter, and invokeLater defers the list change and view
      // hooks to the Swing event thread.
      if ((subject = ev.getSubject()) != null && subject instanceof TransactionRecord) {
         SwingUtilities.invokeLater(new ItemAddedTask(this, subject));
      }
   }

   @Override
   public void modelDescendantRemoved(ModelEvent ev) {
      ModelNode2 subject;
      if ((subject = ev.getSubject()) != null && subject instanceof TransactionRecord) {
         SwingUtilities.invokeLater(new ItemRemovedTask(this, subject));
      }
   }

   @Override
   public void modelDescendantChanged(ModelEvent ev) {
      ModelNode2 source;
      // The changed node is taken from the event source rather than its subject, and only
      // transaction records are refreshed.
      if ((source = (ModelNode2) ev.getSource()) != null && source instanceof TransactionRecord) {
         SwingUtilities.invokeLater(new ItemChangedTask(this, source));
      }
   }

   protected abstract void itemUpdated(int j);

   /**
    * Re-walks the whole session so every transaction is re-tested: newly accepted ones are
    * inserted and newly rejected ones removed.
    */
   public final synchronized void setFilter(ModelFilter f) {
      filter = f;
      addRecursively(modelRoot);
   }

   public final synchronized void setMaxSize(int newSize) {
      // a limit that is lifted or raised brings back items dropped earlier
      boolean force = false;
      // Example: raising a cap of 100 to 200, or setting it to 0, forces a full re-walk, while
      // lowering 100 to 50 only trims from index 0 until 50 remain.
      if (maxSize > 0 && (newSize <= 0 || newSize > maxSize)) {
         force = true;
      }
      maxSize = newSize;
      if (force) {
         addRecursively(modelRoot);
      } else if (maxSize > 0) {
         while (items.size() > maxSize) {
            removeOldest();
         }
      }
   }
}
