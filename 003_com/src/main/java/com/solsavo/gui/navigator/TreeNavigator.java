/*
 * Navigator whose items are shown in a NavigatorJTree built from the source's tree model. The
 * constructor wires the tree to the source model, to the highlight setting and to itself as
 * selection listener. It also tags the tree so navigatorOf can find this navigator. Selection is
 * read back by unwrapping the user objects at the ends of the selected paths. Items are found
 * through the source's findPath: revealItem defers the selection to the event queue or leaves the
 * item pending, while multi-item selection is applied at once.
 */
package com.solsavo.gui.navigator;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.lib.tree.ExpansionStateTracker;
import com.solsavo.gui.utils.UIUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A navigator which uses a JTree.
 */
public abstract class TreeNavigator<T> extends NavigatorBase<T> implements TreeSelectionListener {

  /**
   * Tree associated with this navigator
   */
  protected NavigatorJTree tree;

  /**
   * Source used to look up the paths of items in the tree.
   */
  private TreeSource<T> source2;

  /**
   * Kept because T is erased at runtime, and getSelectedItems must create an array of the real
   * element type.
   */
  private final Class<T> elementType;

  /**
   * Constructs a navigator backed by a tree.
   */
  public TreeNavigator(TreeSource<T> source, Class<T> elementType) {
    // The base constructor registers the pending selection with the source before the tree exists.
    super(source);

    this.elementType = elementType;
    TreeModel treeModel = source.getModel();
    UserInterfaceConfiguration uiconfig = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();


    // The highlight flag is read once here. Later changes to the setting arrive through the
    // listener registered below.
    NavigatorJTree navigatorTree = new NavigatorJTree(this, treeModel, uiconfig.isHighlightTreeChanges());

    treeModel.addTreeModelListener(new ExpansionStateTracker(navigatorTree));

    tree = navigatorTree;

    // This client property is the key NavigatorBase.navigatorOf reads, for example when the
    // transfer handler looks up the selection.
    tree.putClientProperty("charles.Navigator", this);
    tree.addTreeSelectionListener(this);
    tree.setShowsRootHandles(false);
    tree.setRootVisible(false);
    tree.setDragEnabled(true);

    tree.setDropMode(DropMode.ON_OR_INSERT);

    UIUtils.styleTree(tree);

    uiconfig.addPropertyChangeListener("highlightTreeChanges", new HighlightSettingListener(this, uiconfig, this));

    // Kept typed as TreeSource for findPath, since the base class holds the source only as a
    // ListenerRegistrar.
    source2 = source;
  }

  @Override
  public final JComponent getComponent() {
    return tree;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final @NonNull T @Nullable [] getSelectedItems() {
    TreePath[] arr = tree.getSelectionPaths();
    if (arr != null) {
      List<T> items = new ArrayList<>();

      for (TreePath ti : arr) {
        Object obj = ti.getLastPathComponent();

        if (obj != null) {
          if (obj instanceof DefaultMutableTreeNode) {
            obj = ((DefaultMutableTreeNode) obj).getUserObject();
          }

          // Nodes that are DefaultMutableTreeNode are unwrapped to their user object. Null
          // components and null user objects are skipped, so 3 selected paths with one null user
          // object give an array of 2.
          if (obj != null) { items.add((T) obj); }
        }
      }


      // Returns null rather than an empty array when nothing usable is selected.
      return !items.isEmpty() ? items.toArray((T[]) Array.newInstance(elementType, items.size())) : null;
    } else { return null; }
  }

  @Override
  public final void selectAtLocation(int x, int y) {
    TreePath treepath = tree.getPathForLocation(x, y);
    // A point inside the current selection keeps a multi-selection intact. A point on an
    // unselected path replaces the selection with that path.
    if (!tree.isPathSelected(treepath)) { tree.setSelectionPath(treepath); }
  }

  @Override
  public final boolean revealItem(T item) {
    TreePath treepath = source2.findPath(item);
    if (treepath != null) {
      // Returns true as soon as the path is found, before the queued task has selected anything.
      SwingUtilities.invokeLater(new RevealPathTask(this, treepath));
      return true;
    } else {
      // An item not yet in the tree is remembered, and false is returned.
      pendingSelection.setPending(item);
      return false;
    }
  }

  @Override
  public final boolean selectItems(T[] elements) {
    boolean flag;
    // A single item goes through revealItem and can become pending. With several items, missing
    // ones are skipped without a pending entry, and an empty array only clears the selection and
    // returns false.
    if (elements.length == 1) { flag = revealItem(elements[0]); }
    else {
      tree.clearSelection();
      flag = false;

      for (T s : elements) {
        TreePath treepath;
        if ((treepath = source2.findPath(s)) != null) {
          tree.makeVisible(treepath);
          tree.addSelectionPath(treepath);
          tree.scrollPathToVisible(treepath);
          flag = true;
        }
      }
    }
    return flag;
  }

  @Override
  public void valueChanged(TreeSelectionEvent treeselectionevent) { fireStateChanged(); }

  @Override
  protected final <S> boolean matches(TextMatcher<S> matcher, S criterion, @NonNull T item) {
    // Matches against the item's toString, so the item's text form is what filters see.
    return matcher.accept(criterion, item.toString());
  }
}
