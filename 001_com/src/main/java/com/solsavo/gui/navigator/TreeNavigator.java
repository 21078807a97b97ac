/*
 * Navigator over a NavigatorJTree built from a TreeRevealSource's model. It links the tree back to
 * itself through a client property and listens to selection and to the highlight setting. Reading
 * the selection turns tree paths into user objects. reveal maps an object to a path and schedules
 * expand-and-select on the event thread, or stores the object in pendingReveal to retry later.
 */
package com.solsavo.gui.navigator;

import com.solsavo.CharlesContext;
import com.solsavo.config.ConfigSection;
import com.solsavo.gui.lib.tree.TreeModelUpdateListener;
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

public abstract class TreeNavigator<T> extends Navigator<T> implements TreeSelectionListener {
	protected NavigatorJTree tree;
	private TreeRevealSource<T> treeSource;
	/**
	 * Used to build a correctly typed result array in getSelectedObjects.
	 */
	private final Class<T> elementType;

	public TreeNavigator(TreeRevealSource<T> source, Class<T> elementType) {
		super(source);
		this.elementType = elementType;
		TreeModel model = source.getTreeModel();
		ConfigSection viewSettings = CharlesContext.getInstance().getConfiguration().getViewSection();
		this.tree = new NavigatorJTree(this, model, viewSettings.isHighlightTreeChanges());
		model.addTreeModelListener(new TreeModelUpdateListener(tree));
		// Navigator.fromObject reads this property, which lets NavigatorTransferHandler find the
		// navigator from the dragged component.
		tree.putClientProperty("charles.Navigator", this);
		tree.addTreeSelectionListener(this);
		tree.setShowsRootHandles(false);
		tree.setRootVisible(false);
		tree.setDragEnabled(true);
		tree.setDropMode(DropMode.ON_OR_INSERT);
		UIUtils.styleTree(tree);
		viewSettings.addPropertyChangeListener("highlightTreeChanges", new HighlightSettingListener(this));
		treeSource = source;
	}

	@Override
	public final JComponent getComponent() {
		return tree;
	}

	@Override
	public final @NonNull T @Nullable [] getSelectedObjects() {
		TreePath[] sel = tree.getSelectionPaths();
		if (sel == null) {
			return null;
		}
		List<T> result = new ArrayList<>();
		for (TreePath one : sel) {
			Object element = one.getLastPathComponent();
			if (element != null) {
				// DefaultMutableTreeNode nodes are unwrapped to their user object, and other nodes
				// are kept as they are. Null objects are skipped.
				if (element instanceof DefaultMutableTreeNode) {
					element = ((DefaultMutableTreeNode) element).getUserObject();
				}
				if (element != null) {
					result.add((T) element);
				}
			}
		}
		// An empty result, for example when every selected node holds a null user object, is
		// reported as null, the same as no selection.
		return result.isEmpty() ? null : result.toArray((@NonNull T[]) Array.newInstance(elementType, result.size()));
	}

	@Override
	public final void selectAt(int x, int y) {
		TreePath path = tree.getPathForLocation(x, y);
		// A point already inside the selection leaves a multi-item selection intact.
		if (!tree.isPathSelected(path)) {
			tree.setSelectionPath(path);
		}
	}

	@Override
	public final boolean reveal(final T object) {
		TreePath path = treeSource.getPath(object);
		if (path != null) {
			// True only means the selection is scheduled; it happens later on the event thread.
			SwingUtilities.invokeLater(new ExpandAndSelectTask(this, path));
			return true;
		} else {
			// Stored until the source asks for a retry.
			pendingReveal.setPending(object);
			return false;
		}
	}

	@Override
	public final boolean selectObjects(final T[] objects) {
		// A single object goes through reveal so it can be deferred. With several, those without a
		// path are skipped, and true means at least one was selected.
		if (objects.length == 1) {
			return reveal(objects[0]);
		}

		tree.clearSelection();
		boolean revealed = false;
		for (T obj : objects) {
			TreePath path = treeSource.getPath(obj);
			if (path != null) {
				tree.makeVisible(path);
				tree.addSelectionPath(path);
				tree.scrollPathToVisible(path);
				revealed = true;
			}
		}
		return revealed;
	}

	public void valueChanged(TreeSelectionEvent evt) {
		fireChanged();
	}

	@Override
	protected final <S> boolean matches(TextMatcher<S> matcher, S query, @NonNull T object) {
		return matcher.accept(query, object.toString());
	}
}
