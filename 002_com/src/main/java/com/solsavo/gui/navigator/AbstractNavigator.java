/*
 * Shows a TreeNavigatorSource's model in a NavigatorTree and turns the tree's selection into typed
 * items. The constructor links the tree to this navigator. Selection events reach valueChanged,
 * which fires NavigatorBase's state change, and the tree holds the navigator as a client property
 * so findNavigator can map the component back to it. Selecting by item first resolves a TreePath
 * through the source. A single item is then selected later on the event thread, or parked as
 * pending when the source has no path for it yet.
 */
package com.solsavo.gui.navigator;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.lib.tree.ExpansionTracker;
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

public abstract class AbstractNavigator<T> extends NavigatorBase<T> implements TreeSelectionListener {
  
  /**
   * Protected and package-visible because HighlightSettingListener and TreeSelectRunnable act on
   * this tree directly.
   */
  protected NavigatorTree tree;
  private TreeNavigatorSource<T> treeSource;
  /**
   * Runtime class used to build the typed T[] that getSelectedItems returns.
   */
  private final Class<T> elementType;
  
  public AbstractNavigator(TreeNavigatorSource<T> treeSource, Class<T> elementType) {
    super(treeSource);
    this.elementType = elementType;
    
    TreeModel treeModel = treeSource.getTreeModel();
    UserInterfaceConfiguration userInterfaceConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();   
    tree = new NavigatorTree(this, treeModel, userInterfaceConfiguration.isHighlightTreeChanges());
    treeModel.addTreeModelListener(new ExpansionTracker(tree));
    // The key must match the one findNavigator reads, or the component cannot be mapped back to
    // this navigator.
    tree.putClientProperty("charles.Navigator", this);
    tree.addTreeSelectionListener(this);                                                              
    tree.setShowsRootHandles(false);
    tree.setRootVisible(false);
    
    tree.setDragEnabled(true);
    tree.setDropMode(DropMode.ON_OR_INSERT); 
    UIUtils.styleTree(tree);  
  
    // The tree starts with the highlight setting read above; this listener applies any later
    // change to it.
    userInterfaceConfiguration.addPropertyChangeListener("highlightTreeChanges", new HighlightSettingListener(this, userInterfaceConfiguration, this));
    
    this.treeSource = treeSource;
  }
    
  @Override
  public final JComponent getComponent() {
    return tree;
  }
    
  @Override
  public final @NonNull T @Nullable [] getSelectedItems() {
    TreePath[] selectionPaths = tree.getSelectionPaths();
    if(selectionPaths != null) {
      List<Object> objects = new ArrayList<Object>();     
      for (TreePath path : selectionPaths) {
        Object object = path.getLastPathComponent();
        if(object != null) {
          // Nodes that wrap a value are unwrapped, so callers get the user object rather than the
          // tree node.
          if (object instanceof DefaultMutableTreeNode) {
            object = ((DefaultMutableTreeNode)object).getUserObject();
          }
          if (object != null) {
            objects.add(object);
          }
        }
      }
      // Returns null instead of an empty array when nothing usable is selected. The array is
      // created with elementType, so a user object of another class makes toArray throw
      // ArrayStoreException.
      if(!objects.isEmpty()) {
        return objects.toArray((T[])Array.newInstance(elementType, objects.size()));
      }
    }
    return null;
  }
  
  @Override
  public final void selectAtLocation(int x, int y) {
    TreePath clickedPath = tree.getPathForLocation(x, y);
    // Clicking a row that is already selected keeps the whole multi-selection. Clicking any other
    // point replaces the selection with the clicked path.
    if(!tree.isPathSelected(clickedPath)) {
      tree.setSelectionPath(clickedPath);
    }
  }
  
  @Override
  public final boolean selectItem(T item) {
    TreePath treePath;
    if((treePath = treeSource.getTreePath(item)) != null) {
      // Returns true as soon as the selection is queued on the event thread, before the tree
      // actually changes.
      SwingUtilities.invokeLater(new TreeSelectRunnable(this, treePath));
      return true;
    }
    else {
      // When there is no path, the item is remembered, and PendingSelection retries it the next
      // time the source fires onChanged.
      selectionHolder.setPendingItem(item);
      return false;
    }
  }
  
  @Override
  public final boolean selectItems(T[] items) {
    // A single item goes through the deferred, pending-capable path. Several items are selected at
    // once, and any item without a path is skipped, not pended. For example, with three items and
    // one missing, two are selected and the method returns true; an empty array just clears the
    // selection and returns false.
    if(items.length == 1) {
      return selectItem(items[0]);
    }
    
    tree.clearSelection();
    TreePath treePath;
    boolean result = false;
    for (T item : items) {
      if((treePath = treeSource.getTreePath(item)) != null) {
        tree.makeVisible(treePath);
        tree.addSelectionPath(treePath);
        tree.scrollPathToVisible(treePath);
        result = true;
      }
    }
    return result;
  }
    
  @Override
  public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
    this.fireStateChanged();
  }
  
  @Override
  protected final <S> boolean filterMatch(FilterPredicate<S> filter, S value, @NonNull T item) {
    return filter.accept(value, item.toString());
  }
    
}
