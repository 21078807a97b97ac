/*
 * Base of the model tree. Each node keeps an ordered child list, a single parent link, listener
 * lists and a lazily created property map. Adding or removing a child notifies this node's child
 * listeners, then the tree listeners of each ancestor up to the root. fireChanged sends change
 * events the same way. Time, size and duration queries aggregate recursively over children.
 * Subclasses supply toString, getLocation and accept. Structural changes synchronize on the node
 * itself, while listener lists are replaced under a separate lock.
 */
package com.solsavo.model;

import com.xk72.common.net.Location;
import com.xk72.util.ListUtils;
import com.xk72.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ModelNode2 {
  
  /**
   * Null until the first addChild; order is insertion order unless sortChildren reorders it.
   */
  protected List<@NonNull ModelNode2> children;
  
  @Getter
  protected transient volatile ModelNode2 parent;
  
  /**
   * Guards only the replacement of the two listener lists, not the children or properties.
   */
  private transient Object lock = new Object();
  /**
   * Each add or remove assigns the list returned by addItem or removeItem. Volatile makes the new
   * reference visible to threads dispatching without the lock.
   */
  private transient volatile List<ModelChildListener> childListeners;
  private transient volatile List<DescendantListener> treeListeners;
  
  /**
   * One dispatcher is shared by every node, and the notifier objects below select which listener
   * callback it invokes.
   */
  private static com.xk72.util2.EventDispatch dispatcher = new com.xk72.util2.EventDispatch();
  
  private transient Map<String, Object> properties;
  
  private static ChildAddedNotifier childAddedType = new ChildAddedNotifier();
  private static ChildRemovedNotifier childRemovedType = new ChildRemovedNotifier();
  private static ModelChangedNotifier changedType = new ModelChangedNotifier();
  private static DescendantAddedDispatcher descendantAddedType = new DescendantAddedDispatcher();
  private static DescendantRemovedNotifier ancestorRemovedType = new DescendantRemovedNotifier();
  private static DescendantChangedNotifier ancestorChangedType = new DescendantChangedNotifier();
  
  /**
   * Gives this node new children and property containers holding the same entries, and drops both
   * listener lists. Afterwards it shares no containers or listeners with a node it was copied
   * from, while the parent link is kept.
   */
  protected void copyCollections() {
    if (children != null) {
      children = new ArrayList<ModelNode2>(children);
    }
    if (properties != null) {
      properties = new HashMap<String, Object>(properties);
    }
    childListeners = null;
    treeListeners = null;
  }
  
  public synchronized void addChild(final @NonNull ModelNode2 newNode) {
    if (children == null) {
      children = new ArrayList<@NonNull ModelNode2>(1);
    }
    // A child already present is ignored and no event is fired.
    if (!children.contains(newNode)) {
      children.add(newNode);
      // setParent throws IllegalStateException if the node already has a different parent.
      newNode.setParent(this);
		  final ModelEvent event = new ModelEvent(this, newNode);
      // This node's child listeners hear about the direct addition. Then each ancestor's tree
      // listeners hear it, starting at the parent. For example, adding to C in A→B→C reaches C's
      // child listeners, then B's and A's tree listeners; C's own tree listeners are not notified.
      dispatcher.dispatch(event, childAddedType, childListeners);
      if (parent != null) {
        ModelNode2 currentParent = parent;
        while (true) {
          dispatcher.dispatch(event, descendantAddedType, currentParent.treeListeners);
          if (currentParent.parent != null) {
            currentParent = currentParent.parent;
          } else {
            break;
          }
        }
      }
    }
  }

  /**
   * A non-null parent can be set only on a detached node, while null may always be set to detach.
   */
  protected final synchronized void setParent(final ModelNode2 parent) {
    if (parent != null && this.parent != null) {
      throw new IllegalStateException("ModelNode may only have one parent");
    }
    this.parent = parent;    
  }
  
  public synchronized boolean removeChild(final @NonNull ModelNode2 node) {
    if (children != null) {
      final boolean result = children.remove(node);
      if (result) {
      	// The parent is cleared before events fire, so listeners see the removed node already
      	// detached.
      	node.setParent(null);
      	final ModelEvent event = new ModelEvent(this, node);
        dispatcher.dispatch(event, childRemovedType, childListeners);
        if (parent != null) {
          ModelNode2 currentParent = parent;
          while (true) {
            dispatcher.dispatch(event, ancestorRemovedType, currentParent.treeListeners);
            if (currentParent.parent != null) {
              currentParent = currentParent.parent;
            } else {
              break;
            }
          }
        }
      }
      return result;
    } else {
    	return false;
    }
  }
  
  /**
   * Takes the first child under the lock, then empties and removes it, repeating until none
   * remain. Each descendant is detached depth-first and fires its own removal events.
   */
  public void removeAllChildren() {
  	while (true) {
  		final ModelNode2 nextChild;
  		synchronized (this) {
  			if (children != null && !children.isEmpty()) {
          nextChild = children.get(0);
  			} else {
  				nextChild = null;
  			}
  		}
  		if (nextChild != null) {
        nextChild.removeAllChildren();
        removeChild(nextChild);
      } else {
        return;
      }
    }
  }
  
  /**
   * Children go first, then the node leaves its parent. The final setParent(null) also clears the
   * link when removeChild did not run.
   */
  public void remove() {
    removeAllChildren();
    if (parent != null) {
      parent.removeChild(this);
    }
    setParent(null);
  }
  
  public final synchronized boolean isLeaf() {
    if (children != null) {
      return children.isEmpty();
    } else {
      return true;
    }
  }
  
  @Override
  public abstract String toString();
  
  /**
   * The view follows later changes to the list, so callers that iterate should hold this node's
   * monitor.
   */
  public final synchronized List<@NonNull ModelNode2> getChildren() {
    if (children != null) {
      return Collections.unmodifiableList(children);
    } else {
      return Collections.emptyList();
    }
  }
  
  /**
   * Null stands for no listeners; the first registration creates a single-item list.
   */
  private static <T> List<T> addItem(final List<T> items, final T item) {
    if (items == null) {
      return Collections.singletonList(item);
    } else {
      return ListUtils.add(items, item);
    }
  }
  
  /**
   * Returns null when the last listener leaves and the same list when the item is absent, so a
   * removal with no effect changes nothing.
   */
  private static <T> List<T> removeItem(final List<T> items, final T item) {
    if (items == null) {
      return null;
    } else if (items.indexOf(item) < 0) {
      return items;
    } else if (items.size() == 1) {
      return null;
    } else {
      return ListUtils.remove(items, item);
    }
  }
  
  public final void addListener(final ModelChildListener listener) {
    synchronized (lock) {
      childListeners = addItem(childListeners, listener);
    }
  }
  
  public final void removeListener(final ModelChildListener listener) {
    synchronized (lock) {
      childListeners = removeItem(childListeners, listener);
    }
  }
  
  public final void addTreeListener(final DescendantListener listener) {
    synchronized (lock) {
      treeListeners = addItem(treeListeners, listener);
    }
  }

  public final void removeTreeListener(final DescendantListener listener) {
    synchronized (lock) {
      treeListeners = removeItem(treeListeners, listener);
    }
  }
  
  /**
   * Runs without taking the node's monitor. Change events reach this node's child listeners first,
   * then the tree listeners of each ancestor up to the root.
   */
  protected final void fireChanged(final ModelEvent event) {
    dispatcher.dispatch(event, changedType, childListeners);
    if (parent != null) {
      ModelNode2 currentParent = parent;
      while (true) {
        dispatcher.dispatch(event, ancestorChangedType, currentParent.treeListeners);
        if (currentParent.parent != null) {
          currentParent = currentParent.parent;
        } else {
          break;
        }
      }
    }
  }
  
  /**
   * Stores without firing a change event.
   */
  public final void setProperty(final String key, final Object value) {
	  setProperty(key, value, false);
  }
  
  public final void setProperty(final String key, final Object value, final boolean fireEvent) {
    if (properties == null) {
      properties = new HashMap<String, Object>();
    }
    // A value equal to the stored one causes no put and no event.
    if (!ObjectUtil.isEqual(properties.get(key), value)) {
      properties.put(key, value);
      if (fireEvent) {
        fireChanged(new ModelEvent(this));
      }
    }
  }
  
  public final Object getProperty(final String key) {
    if (properties != null) {
      return properties.get(key);
    } else {
      return null;
    }
  }
  
  /**
   * Removal never fires an event.
   */
  public final void removeProperty(final String key) {
    if (properties != null) {
      properties.remove(key);
    }
  }
  
  public abstract Location getLocation();
  
  /**
   * Earliest non-null start among children, recursively; a leaf without an override returns null.
   */
  public synchronized Date getStartTime() {
    Date firstTime = null;
    for (ModelNode2 node : getChildren()) {
      final Date childTime = node.getStartTime();
      if (childTime != null && (firstTime == null || childTime.before(firstTime))) {
        firstTime = childTime;
      }
    }
    return firstTime;
  }
  
  /**
   * Latest non-null end among children, recursively; a leaf without an override returns null.
   */
  public synchronized Date getEndTime() {
    Date endTime = null;
    for (ModelNode2 node : getChildren()) {
      final Date childTime = node.getEndTime();
      if (childTime != null && (endTime == null || childTime.after(endTime))) {
        endTime = childTime;
      }
    }
    return endTime;
  }
  
  public final synchronized void sortChildren(final boolean recursive) {
    if (children != null) {
      // StartTimeComparator places children with a null start time first.
      Collections.sort(children, new StartTimeComparator());
      if (recursive) {
        for (final ModelNode2 child : getChildren()) {
          child.sortChildren(recursive);
        }
      }
    }
  }
  
  /**
   * Plain nodes hold no size of their own; the totals come from leaf overrides summed up the tree.
   */
  public synchronized long getRequestSize() {
    long total = 0L;
    for (final ModelNode2 child : getChildren()) {
      total += child.getRequestSize();
    }
    return total;
  }
  
  public synchronized long getResponseSize() {
    long total = 0L;
    for (final ModelNode2 child : getChildren()) {
      total += child.getResponseSize();
    }
    return total;
  }
  
  public synchronized long getSize() {
    long total = 0L;
    for (final ModelNode2 child : getChildren()) {
      total += child.getSize();
    }
    return total;
  }
  
  /**
   * The children's durations are summed, not the span from first start to last end, so overlapping
   * children add up.
   */
  public synchronized long getDuration() {
    long total = 0L;
    for (final ModelNode2 child : getChildren()) {
      total += child.getDuration();
    }
    return total;
  }
  
  public abstract void accept(ModelVisitor visitor);
  
}
