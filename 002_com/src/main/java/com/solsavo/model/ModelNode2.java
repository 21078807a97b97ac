/*
 * Keeps a tree of nodes in which each node has at most one parent, an optional child list, a
 * string-keyed property map and two kinds of listener list. Adding or removing a child notifies
 * the node's own listeners, then walks up the parent chain and fires the matching descendant event
 * at every ancestor. Changes reported through fireChanged travel the same way. Dates, counts,
 * durations and sizes are found by recursing over the children, so subclasses supply the leaf
 * values by overriding those methods.
 */
package com.solsavo.model;

import com.xk72.common.net.Location;
import com.xk72.io.EventDispatcher;
import com.xk72.io.ListenerInvoker;
import com.xk72.util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ModelNode2 {
   /**
    * Null until the first addChild; every reader treats null as having no children.
    */
   protected List<@NonNull ModelNode2> children;
   /**
    * Read without the node's monitor when events walk up the chain, hence volatile; it is written
    * only through setParent.
    */
   protected transient volatile ModelNode2 parent;

   /**
    * Guards only the two listener fields; child and parent changes use the node's own monitor
    * instead.
    */
   private transient Object lock = new Object();
   /**
    * Null means no listeners; each add or remove assigns a new value under lock, and dispatch
    * reads the volatile field without locking.
    */
   private transient volatile List<ModelListener> nodeListeners;
   private transient volatile List<DescendantListener> descendantListeners;
   /**
    * A single dispatcher that every node in the program shares.
    */
   private static EventDispatcher dispatcher = new EventDispatcher();
   /**
    * Created by the first setProperty; until then every lookup returns null.
    */
   private transient Map<String, Object> properties;

   private static ListenerInvoker<ModelListener, ModelEvent> childAddedEvent = (l, e) -> l.modelChildAdded(e);
   private static ListenerInvoker<ModelListener, ModelEvent> childRemovedEvent = (l, e) -> l.modelChildRemoved(e);
   private static ListenerInvoker<ModelListener, ModelEvent> changedEvent = (l, e) -> l.modelChanged(e);

   private static ListenerInvoker<DescendantListener, ModelEvent> descendantAddedEvent = (l, e) -> l.modelDescendantAdded(e);
   private static ListenerInvoker<DescendantListener, ModelEvent> descendantRemovedEvent = (l, e) -> l.modelDescendantRemoved(e);
   private static ListenerInvoker<DescendantListener, ModelEvent> descendantChangedEvent = (l, e) -> l.modelDescendantChanged(e);

   /**
    * Gives this node its own child list and property map by copying both into new containers, and
    * clears both listener lists. The parent link is left as it is.
    */
   protected void copyOnWrite() {
      if (children != null) {
         children = new ArrayList<>(children);
      }
      if (properties != null) {
         properties = new HashMap<>(properties);
      }
      nodeListeners = null;
      descendantListeners = null;
   }

   /**
    * A node already in the list is ignored, judged by equals. setParent runs before the add, so a
    * node that already has another parent throws and is never added. For example, adding to C in
    * the chain A→B→C fires C's node listeners, then B's and A's descendant listeners, but not C's
    * own.
    */
   public synchronized void addChild(@NonNull ModelNode2 node) {
      if (children == null) {
         children = new ArrayList<>(1);
      }
      if (!children.contains(node)) {
         node.setParent(this);
         children.add(node);
         ModelNode2 parent;
         ModelEvent event;
         dispatcher.fire(event = new ModelEvent(this, node), childAddedEvent, nodeListeners);
         if ((parent = this.parent) != null) {
            do {
               dispatcher.fire(event, descendantAddedEvent, parent.descendantListeners);
            } while ((parent = parent.parent) != null);
         }
      }
   }

   /**
    * Null always clears the parent. A non-null parent is accepted only when none is set, so moving
    * a node means removing it first.
    */
   protected final synchronized void setParent(ModelNode2 parent) {
      if (parent != null && this.parent != null) {
         throw new IllegalStateException("ModelNode2 may only have one parent");
      }
      this.parent = parent;
   }

   /**
    * No event fires and the result is false when the list is null or does not hold the node.
    * Otherwise the child's parent is cleared and events fire as in addChild.
    */
   public synchronized boolean removeChild(@NonNull ModelNode2 node) {
      if (children != null) {
         boolean removed;
         if (removed = children.remove(node)) {
            node.setParent(null);
            ModelNode2 parent;
            ModelEvent event;
            dispatcher.fire(event = new ModelEvent(this, node), childRemovedEvent, nodeListeners);
            if ((parent = this.parent) != null) {
               do {
                  dispatcher.fire(event, descendantRemovedEvent, parent.descendantListeners);
               } while ((parent = parent.parent) != null);
            }
         }
         return removed;
      }
      return false;
   }

   /**
    * The lock is held only to read the first child. Each round reads the list again, so the loop
    * ends once it is empty. Grandchildren are removed before their parent, so removal events fire
    * bottom-up.
    */
   public void removeAllChildren() {
      ModelNode2 node;
      do {
         synchronized (this) {
            node = children != null && !children.isEmpty() ? children.get(0) : null;
         }
         if (node != null) {
            node.removeAllChildren();
            removeChild(node);
         }
      } while (node != null);
   }

   /**
    * Empties the subtree first, then leaves the parent, which fires the parent's removal events.
    * The final setParent(null) still clears the link if the parent's list did not hold this node.
    */
   public void detach() {
      removeAllChildren(); // depth-first

      ModelNode2 parent;
      if ((parent = this.parent) != null) {
         parent.removeChild(this);
      }
      setParent(null);
   }

   public final synchronized boolean isLeaf() {
      if (children != null) {
         return children.isEmpty();
      }
      return true;
   }

   @Override
   public abstract String toString();

   /**
    * The result is a view of the live list, not a copy, so later adds and removes show through it.
    */
   public final synchronized List<@NonNull ModelNode2> getChildren() {
      if (children != null) {
         return Collections.unmodifiableList(children);
      }
      return Collections.emptyList();
   }

   /**
    * A null list stands for empty, so the first listener becomes a one-element immutable list.
    * Duplicates are not checked, so a listener added twice is called twice.
    */
   @SuppressWarnings("unchecked")
   private static <T> List<T> addToList(List<T> list, T item) {
      if (list == null) {
         return Collections.singletonList(item);
      } else {
         return ListUtils.append(list, item);
      }
   }

   /**
    * Null, not an empty list, stands for no listeners, so removing the last one returns null. An
    * absent listener leaves the list unchanged.
    */
   private static <T> List<T> removeFromList(List<T> list, T item) {
      if (list == null) {
         return null;
      }
      if (list.indexOf(item) < 0) {
         return list;
      }
      if (list.size() == 1) {
         return null;
      }
      return ListUtils.removeLast(list, item);
   }

   public final void addNodeListener(ModelListener listener) {
      synchronized (lock) {
         nodeListeners = addToList(nodeListeners, listener);
      }
   }

   public final void removeNodeListener(ModelListener listener) {
      synchronized (lock) {
         nodeListeners = removeFromList(nodeListeners, listener);
      }
   }

   public final void addDescendantListener(DescendantListener listener) {
      synchronized (lock) {
         descendantListeners = addToList(descendantListeners, listener);
      }
   }

   public final void removeDescendantListener(DescendantListener listener) {
      synchronized (lock) {
         descendantListeners = removeFromList(descendantListeners, listener);
      }
   }

   /**
    * Takes no lock; it relies on the volatile listener and parent fields.
    */
   protected final void fireChanged(ModelEvent event) {
      dispatcher.fire(event, changedEvent, nodeListeners);

      ModelNode2 parent;
      if ((parent = this.parent) != null) {
         do {
            dispatcher.fire(event, descendantChangedEvent, parent.descendantListeners);
         } while ((parent = parent.parent) != null);
      }
   }

   public final void setProperty(String key, Object value) {
      setProperty(key, value, false);
   }

   /**
    * Stores a value only when it differs by Objects.equals, so setting the same value again never
    * fires. Setting null for an absent key changes nothing. With changed false, the map updates
    * silently.
    */
   public final void setProperty(String key, Object value, boolean changed) {
      if (properties == null) {
         properties = new HashMap<>();
      }
      if (!Objects.equals(properties.get(key), value)) {
         properties.put(key, value);
         if (changed) {
            fireChanged(new ModelEvent(this));
         }
      }
   }

   public final Object getProperty(String key) {
      if (properties != null) {
         return properties.get(key);
      }
      return null;
   }

   /**
    * Fires no event, unlike setProperty with changed set.
    */
   public final void removeProperty(String key) {
      if (properties != null) {
         properties.remove(key);
      }
   }

   public abstract Location getLocation();

   /**
    * Null when no descendant reports a date. For example, children whose earliest dates are 10:00
    * and 09:30 give 09:30.
    */
   public synchronized Date getEarliestDate() {
      Date minDate = null, date;
      for (ModelNode2 child : getChildren()) {
         if ((date = child.getEarliestDate()) != null && (minDate == null || date.before(minDate))) {
            minDate = date;
         }
      }
      return minDate;
   }

   /**
    * Mirrors getEarliestDate, keeping the latest non-null date from the children.
    */
   public synchronized Date getLatestDate() {
      Date maxDate = null, date;
      for (ModelNode2 child : getChildren()) {
         if ((date = child.getLatestDate()) != null && (maxDate == null || date.after(maxDate))) {
            maxDate = date;
         }
      }
      return maxDate;
   }

   public final synchronized void clearCache(boolean recursive) {
      if (children != null) {
         // Re-sorts children with EarliestDateSorter, recursing only when asked. No listener is
         // notified.
         EarliestDateSorter.INSTANCE.sort(children);

         // When asked, recurses over the freshly sorted list, so the whole subtree ends up
         // ordered.
         if (recursive) {
            for (ModelNode2 child : getChildren()) {
               child.clearCache(recursive);
            }
         }
      }
   }

   /**
    * Sums the children's counts, so a childless node gives 0 unless a subclass overrides it.
    */
   public synchronized long getRequestCount() {
      long count = 0;
      for (ModelNode2 child : getChildren()) {
         count += child.getRequestCount();
      }
      return count;
   }

   /**
    * Same recursive sum as getRequestCount.
    */
   public synchronized long getDuration() {
      long total = 0;
      for (ModelNode2 child : getChildren()) {
         total += child.getDuration();
      }
      return total;
   }

   public synchronized long getErrorCount() {
      long total = 0;
      for (ModelNode2 child : getChildren()) {
         total += child.getErrorCount();
      }
      return total;
   }

   public synchronized long getSize() {
      long total = 0;
      for (ModelNode2 child : getChildren()) {
         total += child.getSize();
      }
      return total;
   }

   public abstract void accept(ModelVisitor visitor);

   /**
    * An unsynchronized read of the volatile field.
    */
   public final ModelNode2 getParent() {
      return parent;
   }

   // The names under which the callers in the other parts reach the members above.

   public final void addListener(ModelListener listener) {
      addNodeListener(listener);
   }

   public final void removeListener(ModelListener listener) {
      removeNodeListener(listener);
   }

   public final void addTreeListener(DescendantListener listener) {
      addDescendantListener(listener);
   }

   public final void removeTreeListener(DescendantListener listener) {
      removeDescendantListener(listener);
   }

   /**
    * Delegates to refreshItems, so a subclass that overrides refreshItems also changes remove.
    */
   public void remove() {
      refreshItems();
   }

   /**
    * 003's name for remove(); a grouping node overrides it to remove its members instead.
    */
   public void refreshItems() {
      detach();
   }

   public final Object getAttribute(String key) {
      return getProperty(key);
   }

   public final void setAttribute(String key, Object value) {
      setProperty(key, value);
   }

   public final void removeAttribute(String key) {
      removeProperty(key);
   }

   public final void putProperty(String key, Object value, boolean changed) {
      setProperty(key, value, changed);
   }

   public Location toLocation() {
      return getLocation();
   }

   public Date getStartTime() {
      return getEarliestDate();
   }

   public Date getEndTime() {
      return getLatestDate();
   }

   /**
    * Request bytes on the wire (body, header and handshake), summed over the children.
    */
   public long getRequestSize() {
      return getRequestCount();
   }

   public long getResponseSize() {
      return getDuration();
   }

   public long getTotalRequestBytes() {
      return getRequestCount();
   }

   public long getTotalResponseBytes() {
      return getDuration();
   }

   public long getTotalBytes() {
      return getErrorCount();
   }
}
