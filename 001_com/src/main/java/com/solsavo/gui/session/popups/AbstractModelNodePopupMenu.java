/*
 * Base popup menu for one or more selected session nodes. Each show call empties the menu and lets
 * the subclass's prepare add entries through the add* helpers. It then drops trailing separators
 * and displays the menu only if something remains. The helpers share the selected nodes, the
 * optional navigator, the focus color rules and the find dialog. Location-based entries (ignore,
 * tools, SSL proxying) go through toLocation or toLocations, which subclasses supply, and checkbox
 * entries hand the menu to listener classes that act on configuration or tools when toggled.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.CharlesContext;
import com.solsavo.config.LocationMatchSet;
import com.solsavo.gui.actions.CollapsePathAction;
import com.solsavo.gui.actions.ExpandPathAction;
import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.Navigator;
import com.solsavo.gui.session.ColorRuleSet;
import com.solsavo.gui.session.actions.ClearAction;
import com.solsavo.gui.session.actions.ClearOthersAction;
import com.solsavo.gui.session.actions.ClearOthersSequenceAction;
import com.solsavo.gui.session.tables.SessionSequenceTextFilter;
import com.solsavo.gui.session.trees.FilterableSessionTree;
import com.solsavo.gui.session.trees.SessionTreeModel;
import com.solsavo.gui.session.trees.SessionTreePanel;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelNodeComparator;
import com.solsavo.ssl.SSLProxyingLocationSelector;
import com.solsavo.tools.spi.LocationSelectingTool;
import com.solsavo.tools.spi.LocationUsingTool;
import com.solsavo.tools.spi.lib.CharlesTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatches;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractModelNodePopupMenu extends JPopupMenu {
	/**
	 * Selected nodes the menu acts on; the single-node constructor wraps its node in a one-element
	 * array.
	 */
	protected @NonNull ModelNode2 @NonNull [] nodes;

	protected Navigator<?> navigator;

	/**
	 * Color rules used to show and update focus. May be null (ContainerPopupMenu passes null), and
	 * then addFocus adds nothing. Package-visible so FocusToggleListener can push the new host
	 * list into it.
	 */
	final ColorRuleSet focusManager;

	protected final AdvancedFindDialog findDialog;

	public AbstractModelNodePopupMenu(@NonNull ModelNode2 node, Navigator<?> navigator, ColorRuleSet focusManager, AdvancedFindDialog findDialog) {
		this(new ModelNode2[] { node }, navigator, focusManager, findDialog);
	}

	public AbstractModelNodePopupMenu(@NonNull ModelNode2[] nodes, Navigator<?> navigator, ColorRuleSet focusManager, AdvancedFindDialog findDialog) {
		this.nodes = nodes;
		this.navigator = navigator;
		this.focusManager = focusManager;
		this.findDialog = findDialog;
	}

	@Override
	public void show(Component invoker, int x, int y) {
		// Rebuilt on every show, so entries reflect the current configuration and selection rather
		// than those of a previous opening.
		if (getComponentCount() != 0)
			removeAll();

		prepare(invoker, x, y);

		// remove trailing separators
		Component c;
		// Helpers end groups with separators even when later groups add nothing. For example, when
		// no tools are installed the last two separators both sit at the end, and this loop
		// removes both. Only the trailing run is removed.
		while (getComponentCount() > 0 && ((c = getComponent(getComponentCount() - 1)) instanceof Separator))
			remove(c);

		// An empty menu is not shown at all.
		if (getComponentCount() != 0)
			super.show(invoker, x, y);
	}

	/**
	 * Called by show after the menu is emptied; subclasses add their entries here in display
	 * order.
	 */
	protected abstract void prepare(Component invoker, int x, int y);

	/**
	 * Adds a Focus checkbox for the hosts of the selected nodes and returns whether it was added.
	 */
	protected boolean addFocus() {
		boolean visible = false;
		if (focusManager != null) {
			// collect the host that each selected node belongs to
			Set<Host2> hosts = new HashSet<Host2>();
			for (ModelNode2 node : this.nodes) {
				Host2 host = null;
				// Walks from the node up through its parents until a Host2 is found. A node that
				// is itself a Host2 stops at once, and one with no Host2 ancestor adds nothing.
				// The set merges duplicates, so two paths under one host yield one entry.
				while (node != null) {
					if (node instanceof Host2) {
						host = (Host2) node;
						break;
					}
					node = node.getParent();
				}
				if (host != null)
					hosts.add(host);
			}

			Host2[] array = hosts.isEmpty() ? null : hosts.toArray(new Host2[hosts.size()]);

			if (array != null) {
				// The box is checked only if every host matches the focus rules; one unmatched
				// host leaves it unchecked.
				boolean selected = true;
				for (Host2 host : array) {
					selected = selected && this.focusManager.matchesRequest(host);
				}
				JCheckBoxMenuItem miFocus = new JCheckBoxMenuItem("Focus");
				miFocus.setSelected(selected);
				miFocus.addItemListener(new FocusToggleListener(this, array));
				this.add(miFocus);
				visible = true;
			}
		}
		return visible;
	}

	/**
	 * Adds Sort By and expand/collapse entries when the navigator shows a SessionTreeModel.
	 * Returns true if any entry was added, so callers can follow it with a separator.
	 */
	protected boolean addReorder() {
		if (this.navigator != null && this.navigator.getModel() instanceof SessionTreeModel) {
			// The navigator's component is cast to JTree whenever its model is a SessionTreeModel.
			JTree tree = (JTree) this.navigator.getComponent();
			boolean visible = false;
			ModelNode2 parent = this.toSort();
			if (parent != null) {
				SessionTreeModel model = (SessionTreeModel) this.navigator.getModel();
				Comparator<?> current = model.comparatorFor(parent);
				JMenu sortMenu = new JMenu("Sort By");
				for (ModelNodeComparator mnComparator : ModelNodeComparator.values()) {
					JCheckBoxMenuItem mi = new JCheckBoxMenuItem(mnComparator.getName());
					// Reference comparison: the item is checked only when the model holds the very
					// comparator instance this enum value provides.
					mi.setSelected(current == mnComparator.getComparator());
					mi.addItemListener(new ComparatorItemListener(this, model, parent, mnComparator));
					sortMenu.add(mi);
				}
				this.add(sortMenu);
				visible = true;
			}

			TreePath[] paths = tree.getSelectionPaths();
			// Expand and collapse are offered only when the tree selection contains at least one
			// non-leaf path.
			if (paths != null && ExpandPathAction.hasNonLeaf(tree, paths)) {
				this.add(new ExpandPathAction(tree, paths));
				this.add(new CollapsePathAction(tree, paths));
				visible = true;
			}
			return visible;
		}
		return false;
	}

	/** The parent shared by all nodes, or null if they differ. */
	protected ModelNode2 toSort() {
		// Example: parents A, A, B give null at the third node; a single node gives its own
		// parent; an empty array gives null.
		ModelNode2 parent = this.nodes.length != 0 ? this.nodes[0].getParent() : null;
		for (int i = 1; i < this.nodes.length; i++) {
			if (this.nodes[i].getParent() != parent) {
				parent = null;
				break;
			}
		}
		return parent;
	}

	protected void addIgnore() {
		JCheckBoxMenuItem miIgnore = new JCheckBoxMenuItem("Ignore");
		// Checked when any location from getIgnoreKey already matches the ignore configuration.
		miIgnore.setSelected(this.isIgnored());
		miIgnore.addItemListener(new IgnoreToggleListener(this));
		this.add(miIgnore);
	}

	protected void addClear() {
		this.add(new ClearAction(this.nodes));
	}

	/**
	 * Chooses the clear-others variant by navigator type; any other navigator, including null,
	 * gets no entry.
	 */
	protected void addClearOthers() {
		if (this.navigator instanceof SessionSequenceTextFilter) {
			this.add(new ClearOthersSequenceAction(this.nodes));
		} else if (this.navigator instanceof FilterableSessionTree || this.navigator instanceof SessionTreePanel) {
			this.add(new ClearOthersAction(this.nodes));
		}
	}

	protected abstract Location toLocation();

	/**
	 * A single location, or an empty list when toLocation returns null, in which case isIgnored
	 * sees no locations and returns false.
	 */
	protected Collection<Location> toLocations() {
		Location l = this.toLocation();
		if (l != null)
			return Collections.singleton(l);
		return Collections.emptyList();
	}

	/**
	 * True as soon as one key location matches the configured ignored locations; an empty key
	 * gives false.
	 */
	protected boolean isIgnored() {
		LocationMatchSet ignoredLocations = CharlesContext.getInstance().getConfiguration().getIgnoreConfiguration().getIgnoredLocations();
		for (Location location : this.getIgnoreKey()) {
			if (LocationMatches.isMatched(location, ignoredLocations.getLocationMatches()))
				return true;
		}
		return false;
	}

	/**
	 * Subclasses may override this to change the locations checked for ignoring; by default it is
	 * toLocations.
	 */
	protected Collection<Location> getIgnoreKey() {
		return this.toLocations();
	}

	/**
	 * This and the following delegates pass toLocation to the tool, so they need a subclass whose
	 * toLocation returns rather than throws.
	 */
	protected boolean isSelectedLocation(LocationSelectingTool tool) {
		return tool.isSelectedLocation(toLocation());
	}

	protected void selectLocation(LocationSelectingTool tool) {
		tool.selectLocation(toLocation());
	}

	protected void deselectLocation(LocationSelectingTool tool) {
		tool.deselectLocation(toLocation());
	}

	protected void useLocation(LocationUsingTool tool) {
		tool.useLocation(toLocation());
	}

	protected boolean isUsingLocation(LocationUsingTool tool) {
		return tool.isUsingLocation(toLocation());
	}

	/**
	 * One checkbox per installed tool that selects locations, checked when the tool already
	 * selects this menu's location.
	 */
	protected void addSelectingTools() {
		for (CharlesTool tool : CharlesContext.getInstance().getAllTools()) {
			if (tool instanceof LocationSelectingTool) {
				LocationSelectingTool lst = (LocationSelectingTool) tool;
				JCheckBoxMenuItem toolMenuItem = new JCheckBoxMenuItem(lst.getName());
				toolMenuItem.setSelected(this.isSelectedLocation(lst));
				toolMenuItem.addItemListener(new LocationToggleListener(this, lst));
				this.add(toolMenuItem);
			}
		}
	}

	/**
	 * Adds a disabled status line showing whether SSL proxying is on for this location, then a
	 * toggle whose label offers the opposite state. Both items are passed to the listener.
	 */
	protected void addSSLProxyingSelector() {
		if (this.nodes.length > 0) {
			Location location = this.toLocation();
			SSLProxyingLocationSelector sslProxySelector = new SSLProxyingLocationSelector();
			boolean selected = sslProxySelector.isSelectedLocation(location);
			JMenuItem statusItem = new JMenuItem(selected ? "SSL Proxying: Enabled" : "SSL Proxying: Disabled");
			statusItem.setEnabled(false);
			this.add(statusItem);
			JMenuItem toggleItem = new JMenuItem(selected ? "Disable SSL Proxying" : "Enable SSL Proxying");
			toggleItem.addActionListener(new SslProxyingToggleListener(this, sslProxySelector, location, toggleItem, statusItem));
			this.add(toggleItem);

			// The toggle is clickable only while SSL settings are enabled; the status line is
			// shown either way.
			toggleItem.setEnabled(CharlesContext.getInstance().getConfiguration().getSslSettings().isEnabled());
		}
	}

	protected void addUsingTools() {
		for (CharlesTool tool : CharlesContext.getInstance().getAllTools()) {
			if (tool instanceof LocationUsingTool) {
				this.addLocationUsingTool((LocationUsingTool) tool);
			}
		}
	}

	protected void addLocationUsingTool(LocationUsingTool tool) {
		JCheckBoxMenuItem toolMenuItem = new JCheckBoxMenuItem(tool.getName() + "" + '\u2026');
		// Checked when the tool already uses this menu's location.
		toolMenuItem.setSelected(this.isUsingLocation(tool));
		toolMenuItem.addItemListener(new UseLocationListener(this, tool));
		this.add(toolMenuItem);
	}
}
