/*
 * Session tree model that sorts the session's hosts into three groups. Hosts matching the
 * configured location are focused and sit directly under the root; tunnel hosts go under a
 * synthetic Encrypted node; the rest sit under the root when nothing is focused and under a
 * synthetic Unfocused node otherwise. It keeps these groups and the three displayed child lists
 * itself, overriding getChildren, putChildren, createChildList and getParent so the base model
 * treats the group nodes as real parents. A configuration change or a new filter regroups every
 * host and syncs the displayed lists with events, while single host additions and removals update
 * the groups one host at a time.
 */
package com.solsavo.gui.session.trees;

import com.solsavo.gui.session.ConfigChangedListener;
import com.solsavo.gui.session.SessionConfiguration;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelFilter;
import com.solsavo.model.Session2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

final class SessionTreeModel extends AbstractTreeModel implements ConfigChangedListener {

  private final @NonNull SessionConfiguration session;
  private final @NonNull UnfocusedNode unfocusedNode;
  private final @NonNull EncryptedNode encryptedNode;

  /**
   * Groups from the last sort. The normal and encrypted lists are the same objects the group nodes
   * hold, so refreshing a group refreshes exactly its current hosts.
   */
  private final List<Host2> normalItems = new ArrayList<>();
  private final List<Host2> focusedItems = new ArrayList<>();
  private final List<Host2> encryptedItems = new ArrayList<>();

  private ModelFilter filter;

  /**
   * Displayed child lists for the root and the two group nodes; they bypass the base cache, and
   * putChildren can replace them, for example when sorting.
   */
  private List<ModelNode2> rootNodes = new RootNodesList();
  private List<ModelNode2> unfocusedChildren = new ArrayList<>();
  private List<ModelNode2> encryptedChildren = new ArrayList<>();

  SessionTreeModel(
      final @NonNull SessionConfiguration session,
      final @NonNull Session2 model
  ) {
    super(model);
    this.session = session;
    this.session.addListener(this);

    this.unfocusedNode = new UnfocusedNode(model, normalItems);
    this.encryptedNode = new EncryptedNode(model, encryptedItems);

    addAllItems(model);

    // Example: with A focused and B and C plain, the root shows A and then Unfocused holding B and
    // C; with nothing focused, B and C sit directly under the root and Unfocused is not shown.
    // Unfocused appears only when there are both focused and plain hosts.
    if (focusedItems.isEmpty()) {
      this.rootNodes.addAll(this.normalItems);
    } else {
      this.rootNodes.addAll(this.focusedItems);
      this.unfocusedChildren.addAll(this.normalItems);
      if (!this.normalItems.isEmpty()) {
        this.rootNodes.add(this.unfocusedNode);
      }
    }
    if (!encryptedItems.isEmpty()) {
      this.encryptedChildren.addAll(this.encryptedItems);
      this.rootNodes.add(this.encryptedNode);
    }
  }

  private void addAllItems(@NonNull final Session2 model) {
    for (final ModelNode2 modelNode : model.getChildren()) {
      // Every direct child of the session is cast to Host2; any other type throws
      // ClassCastException.
      addItem((Host2)modelNode);
    }
  }

  private void addItem(@NonNull final Host2 node) {
    // A null filter accepts every host. Focus is tested before tunnel, so a focused tunnel host
    // stays under the root.
    if (this.filter == null || this.filter.accepts(node)) {
      if (isFocused(node)) {
        this.focusedItems.add(node);
      } else if (node.isTunnel()) {
        this.encryptedItems.add(node);
      } else {
        this.normalItems.add(node);
      }
    }
  }

  private boolean isFocused(@NonNull final Host2 node) {
    return this.session.matchesLocation(node);
  }

  @Override
  public final List<ModelNode2> getChildren(final ModelNode2 parent, final boolean create) {
    if (parent == root) {
      return this.rootNodes;
    }
    if (parent == unfocusedNode) {
      return this.unfocusedChildren;
    }
    if (parent == encryptedNode) {
      return this.encryptedChildren;
    }
    return super.getChildren(parent, create);
  }

  @Override
  protected final void putChildren(final ModelNode2 parent, final List<ModelNode2> children) {
    if (parent == root) {
      this.rootNodes = children;
      return;
    }
    if (parent == unfocusedNode) {
      this.unfocusedChildren = children;
      return;
    }
    if (parent == encryptedNode) {
      this.encryptedChildren = children;
      return;
    }
    super.putChildren(parent, children);
  }

  @Override
  protected final List<ModelNode2> createChildList(final ModelNode2 parent) {
    // For the three own parents this returns copies of what is shown now, so sortChildren with a
    // null comparator rebuilds from the displayed hosts rather than from the model.
    if (parent == root) {
      return new RootNodesList(this.rootNodes);
    }
    if (parent == unfocusedNode) {
      return new ArrayList<>(unfocusedChildren);
    }
    if (parent == encryptedNode) {
      return new ArrayList<>(encryptedChildren);
    }
    return super.createChildList(parent);
  }

  @Override
  protected final ModelNode2 getParent(final ModelNode2 node) {
    if (node instanceof Host2) {
      // A host the filter rejects has no parent, so getPath gives it no path. An accepted host
      // inside a group reports that group; all others fall back to the model's parent.
      if (this.filter != null && !this.filter.accepts(node)) {
        return null;
      }
      if (unfocusedChildren.contains(node)) {
        return unfocusedNode;
      }
      if (encryptedChildren.contains(node)) {
        return encryptedNode;
      }
    }
    return super.getParent(node);
  }

  public final void setFilter(final ModelFilter filter) {
    // Setting a filter, even null, regroups every host at once.
    this.filter = filter;
    configChanged();
  }

  // reorganise hosts
  @Override
  public final void configChanged() {
    // Regroups every host, builds the list each displayed parent should now hold, and lets
    // syncChildren send the events.
    this.focusedItems.clear();
    this.normalItems.clear();
    this.encryptedItems.clear();

    addAllItems(this.root);

    if (this.focusedItems.isEmpty()) {
      final List<ModelNode2> rootChildCheck = new ArrayList<>(this.normalItems);
      if (!this.encryptedItems.isEmpty()) {
        rootChildCheck.add(this.encryptedNode);
      }
      syncChildren(this.root, this.rootNodes, rootChildCheck);

      // Nothing is focused, so Unfocused has just been dropped from the root, and its list is
      // emptied without events.
      this.unfocusedChildren.clear();
    } else {
      final List<ModelNode2> rootChildCheck = new ArrayList<>(this.focusedItems);
      if (!this.normalItems.isEmpty()) {
        rootChildCheck.add(this.unfocusedNode);
      }
      if (!this.encryptedItems.isEmpty()) {
        rootChildCheck.add(this.encryptedNode);
      }
      syncChildren(this.root, this.rootNodes, rootChildCheck);

      if (!this.normalItems.isEmpty()) {
        syncChildren(this.unfocusedNode, this.unfocusedChildren, this.normalItems);
      } else {
        this.unfocusedChildren.clear();
      }
    }
    if (!this.encryptedItems.isEmpty()) {
      syncChildren(this.encryptedNode, this.encryptedChildren, this.encryptedItems);
    } else {
      this.encryptedChildren.clear();
    }
  }

  /**
   * First removes each current child that is not required, stepping i and s back so the element
   * that moved into slot i is checked next; then inserts each required child, and insertChild
   * skips any already present. Example: current [A, B, C] and required [C, D] remove A at 0, then
   * B at 0, keep C, and insert D.
   */
  private void syncChildren(
      final ModelNode2 parent,
      final List<ModelNode2> current,
      final List<? extends ModelNode2> required
  ) {
    for (int i = 0, s = current.size(); i < s; i++) {
      final ModelNode2 child = current.get(i);
      if (!required.contains(child)) {
        removeChildAt(parent, current, i, false);
        i--;
        s--;
      }
    }
    for (final ModelNode2 child : required) {
      insertChild(parent, current, child);
    }
  }

  // handle child changes

  @Override
  public final void addChild(final ModelNode2 parent, final ModelNode2 child) {
    // Non-host children go straight to the base model, and hosts the filter rejects are ignored.
    if (child instanceof Host2) {
      final Host2 itemNode = (Host2)child;
      if (this.filter == null || this.filter.accepts(itemNode)) {
        if (isFocused(itemNode)) {
          // The first focused host changes the layout: the plain hosts move into the Unfocused
          // list, the root is reset to the group nodes, and one structure change is sent before
          // the host itself is inserted.
          if (this.focusedItems.isEmpty()) {
            this.unfocusedChildren.addAll(this.normalItems);
            this.rootNodes.clear();
            if (!this.normalItems.isEmpty()) {
              this.rootNodes.add(this.unfocusedNode);
            }
            if (!this.encryptedItems.isEmpty()) {
              this.rootNodes.add(this.encryptedNode);
            }
            fireNodeChanged(this.root);
          }
          this.focusedItems.add(itemNode);
          super.addChild(parent, itemNode);
        } else {
          if (itemNode.isTunnel()) {
            if (this.encryptedItems.isEmpty()) {
              // The Encrypted node goes under the root before its first host, so inserting that
              // host finds a cached parent list.
              super.addChild(this.root, this.encryptedNode);
            }
            this.encryptedItems.add(itemNode);
            super.addChild(this.encryptedNode, itemNode);
          } else {
            if (this.normalItems.isEmpty() && !this.focusedItems.isEmpty()) {
              // Unfocused joins the root only when it gets its first host while some host is
              // focused.
              super.addChild(this.root, this.unfocusedNode);
            }
            this.normalItems.add(itemNode);
            if (this.focusedItems.isEmpty()) {
              super.addChild(parent, itemNode);
            } else {
              super.addChild(this.unfocusedNode, itemNode);
            }
          }
        }
      }
    } else {
      super.addChild(parent, child);
    }
  }

  @Override
  public final void removeChild(final ModelNode2 parent, final ModelNode2 child) {
    if (child instanceof Host2) {
      final Host2 itemNode = (Host2)child;
      // The group is picked from the host's current focus and tunnel state.
      if (isFocused(itemNode)) {
        this.focusedItems.remove(itemNode);
        super.removeChild(parent, itemNode);
        // When the last focused host goes, the Unfocused group is broken up: its hosts move back
        // into the root list and a single structure change covers the whole move.
        if (this.focusedItems.isEmpty()) {
          this.rootNodes.remove(this.unfocusedNode);
          this.rootNodes.addAll(this.unfocusedChildren);
          this.unfocusedChildren.clear();
          fireNodeChanged(this.root);
        }
      } else if (itemNode.isTunnel()) {
        this.encryptedItems.remove(itemNode);
        super.removeChild(this.encryptedNode, itemNode);
        if (this.encryptedItems.isEmpty()) {
          super.removeChild(this.root, this.encryptedNode);
        }
      } else {
        this.normalItems.remove(itemNode);
        if (this.focusedItems.isEmpty()) {
          super.removeChild(parent, itemNode);
        } else {
          super.removeChild(this.unfocusedNode, itemNode);
          if (this.normalItems.isEmpty()) {
            super.removeChild(this.root, this.unfocusedNode);
          }
        }
      }
      // Once all three groups are empty, the root is refreshed as a whole.
      if (this.focusedItems.isEmpty() && this.normalItems.isEmpty() && this.encryptedItems.isEmpty()) {
        fireNodeChanged(this.root);
      }
    } else {
      super.removeChild(parent, child);
    }
  }

}
