/*
 * Keeps a bottom-placed tabbed pane in step with the record and side being shown. setNode releases
 * the viewers loaded so far, rebuildTabs gives a tab to each viewer enabled for the new record and
 * removes the rest, and loadViewer displays the record in the selected tab's viewer.
 * viewerContents records which content-type config enabled each tab and is read by loading and
 * search. loadedViewers and activeViewer track which viewers already hold the record, so a tab
 * switch redisplays only under alwaysReload. The active viewer's applyFilter result decides
 * whether the view may change, close or be dismissed.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.lib.CharlesTabbedPane;
import com.solsavo.gui.transaction.viewers.ConfigurationListener;
import com.solsavo.gui.transaction.viewers.Dismissible;
import com.solsavo.gui.transaction.viewers.TransactionSelectionViewer;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.solsavo.gui.transaction.viewers.ViewerCallback;
import com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig;
import com.solsavo.gui.transaction.viewers.ViewerMappingConfiguration;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.util2.WeakListenerProxy;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;

/**
 * ViewerTabsController encapsulates the logic required to update the tabbed
 * pane of a TransactionCombinedPanel (viewers are presented in a tabbed view)
 * with the appropriate viewers based on the currently selected node and selected
 * tab.
 */
public final class ViewerTabsController implements Dismissible {

	/**
	 * Viewers that have displayed the current record since the last release; without alwaysReload
	 * a viewer in this list is not displayed again.
	 */
	private final List<TransactionViewer> loadedViewers;

	final CharlesTabbedPane tabbedPane;
	/**
	 * All viewers in construction order; defaultViewerIndex indexes this list.
	 */
	private final List<TransactionViewer> viewers;
	private final boolean alwaysReload;
	/**
	 * Changed by reorderTab. When rebuildTabs must choose a tab, it takes the last entry here that
	 * is enabled.
	 */
	private final List<TransactionViewer> tabOrder;

	// content type config of each enabled viewer, rebuilt together with the tabs
	private Map<TransactionViewer, ViewerContentTypeConfig> viewerContents;

	/**
	 * Viewer that last displayed the record; its applyFilter result gates node changes, closing
	 * and dismissal.
	 */
	private TransactionViewer activeViewer;

	TransactionRecord node;
	TransactionSide side;
	/**
	 * True only while rebuildTabs adds, moves and removes tabs.
	 */
	boolean updating;
	/**
	 * Once true, rebuildTabs picks the tab from tabOrder instead of keeping the previous
	 * selection; this class only ever sets it to true.
	 */
	boolean selectionReset;

	@Setter
	private int defaultViewerIndex;

	/** Held here: the configuration holds it only weakly, so a dropped controller is not kept. */
	private final ViewRefreshListener refreshListener = new ViewRefreshListener(this);

	public ViewerTabsController(final List<TransactionViewer> viewers, boolean alwaysReload) {
		loadedViewers = new ArrayList<TransactionViewer>();

		viewerContents = Collections.emptyMap();

		this.viewers = viewers;
		this.alwaysReload = alwaysReload;

		// viewers sorted into the order used to pick the tab to select
		tabOrder = new ArrayList<TransactionViewer>();
		tabOrder.addAll(viewers);
		Collections.sort(tabOrder, new ViewerOrderComparator());

		tabbedPane = new CharlesTabbedPane(JTabbedPane.BOTTOM);
		UIUtils.styleTabbedPane(tabbedPane);
		tabbedPane.addChangeListener(new AMFMessage(this));
		final ViewerMappingConfiguration configuration = TransactionViewerContentTypeManager.getOrCreateConfiguration();
		configuration.addPropertyChangeListener("configuration", new WeakListenerProxy(configuration, refreshListener));
	}

	/**
	 * Moves the viewer in tabOrder to just after the last later entry that currently has a tab, so
	 * that a backward scan reaches the viewer first. Example: order [A,B,C,D] with viewer B, C
	 * enabled and D not: i=3 skips D, i=2 finds C, B is inserted at 3 giving [A,B,C,B,D], then
	 * index 1 is removed giving [A,C,B,D]. Inserting before removing keeps tabOrderPos valid.
	 * Nothing changes if the viewer is absent or no later entry is enabled.
	 */
	private void reorderTab(TransactionViewer viewer) {
		final int tabOrderPos;
		if ((tabOrderPos = tabOrder.indexOf(viewer)) == -1) {
			return;
		}
		for (int i = tabOrder.size() - 1; i > tabOrderPos; i--) {
			final TransactionViewer level;
			if (viewerContents.containsKey((level = tabOrder.get(i)))) {
				tabOrder.add(i + 1, viewer);
				tabOrder.remove(tabOrderPos);
				return;
			}
		}
	}

	public final CharlesTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/**
	 * When the active viewer's filter will not apply, the change is refused with
	 * ViewChangeFailedException. Otherwise the record and side are stored, and the tabs are
	 * rebuilt before loading, because loadViewer reads the selected tab and viewerContents.
	 */
	public final void setNode(@NonNull TransactionRecord node, @NonNull TransactionSide side) {
		if (!releaseViewers(true)) {
			throw new ViewChangeFailedException();
		}
		this.node = node;
		this.side = side;
		rebuildTabs(node, side);
		loadViewer(node, side);
	}

	/**
	 * Selection viewers among the loaded ones are first shown the stored node, which is still the
	 * old record at this point. loadedViewers is cleared even when false is returned, so the next
	 * load redisplays. With forStateChange true, a failing applyFilter(false) returns false and
	 * leaves activeViewer set and registered. With false, applyFilter(true) runs but its result is
	 * ignored.
	 */
	private boolean releaseViewers(boolean forStateChange) {
		final int count = loadedViewers.size();
		for (int i = 0; i < count; i++) {
			final TransactionViewer viewer;
			if ((viewer = loadedViewers.get(i)) instanceof TransactionSelectionViewer) {
				((TransactionSelectionViewer) viewer).showTransaction(node);
			}
		}
		loadedViewers.clear();
		if (activeViewer != null) {
			if (!activeViewer.applyFilter(!forStateChange) && forStateChange) {
				return false;
			}
			if (activeViewer instanceof ViewerCallback) {
				((ViewerCallback) activeViewer).unregister();
			}
			activeViewer = null;
		}
		return true;
	}

	public final void searchViewers(ModelNodeHit hit) {
		// pick the viewer reporting the highest match value
		TransactionViewer viewer = null;
		int bestIndex = Integer.MIN_VALUE;
		final Set<TransactionViewer> viewers;
		// Only viewers that have a tab for the current record are asked. A null result means no
		// match, and ties keep the first viewer in enabled order; e.g. results null, 2, 5 pick the
		// third viewer.
		for (final TransactionViewer v : (viewers = this.viewerContents.keySet())) {
			final Integer index;
			if ((index = v.findMatch(hit)) != null && index > bestIndex) {
				viewer = v;
				bestIndex = index;
			}
		}
		if (viewer != null) {
			selectViewerTab(viewer);
			viewer.selectMatch(hit);
		}
	}

	/**
	 * Resets the controller by releasing and refreshing all viewers.
	 */
	public final void reset() {
		// releaseViewers(false) always returns true, so every viewer in viewers is refreshed.
		for (final TransactionViewer viewer : releaseViewers(false) ? this.viewers : loadedViewers) {
			viewer.refresh();
		}
	}

	/*
	 * UI viewer tab methods
	 */

	private void addViewerTab(final TransactionViewer viewer) {
		// Removing an existing tab first puts the viewer last and keeps it from appearing twice.
		if (hasTab(viewer)) {
			tabbedPane.remove(viewer.getComponent());
		}
		final JComponent comp = viewer.getComponent();
		tabbedPane.add(viewer.getTitle(), comp);
	}

	/**
	 * Moves the viewer's tab to idx, or inserts it there if it has none; a tab already at idx is
	 * left alone.
	 */
	private void insertViewerTab(final TransactionViewer viewer, int idx) {
		final int cidx;
		if ((cidx = tabbedPane.indexOfComponent(viewer.getComponent())) == idx) {
			return;
		}
		if (cidx >= 0) {
			tabbedPane.remove(viewer.getComponent());
		}
		tabbedPane.add(viewer.getComponent(), viewer.getTitle(), idx);
	}

	private boolean hasTab(final TransactionViewer viewer) {
		return tabbedPane.indexOfComponent(viewer.getComponent()) != -1;
	}

	private void removeViewerTab(final TransactionViewer viewer) {
		tabbedPane.remove(viewer.getComponent());
		// Runs for each viewer not enabled for the record, whether or not it had a tab, and
		// refreshes it each time.
		viewer.refresh();
	}

	private void selectViewerTab(final TransactionViewer viewer) {
		tabbedPane.setSelectedComponent(viewer.getComponent());
	}

	/**
	 * Maps the selected tab back to its viewer by component identity; null when nothing is
	 * selected or the component belongs to no viewer.
	 */
	private TransactionViewer getSelectedViewer() {
		final Component component = tabbedPane.getSelectedComponent();
		for (final TransactionViewer viewer : viewers) {
			if (viewer.getComponent() == component) {
				return viewer;
			}
		}
		return null;
	}

	/*
	 * Tab management
	 */

	private void rebuildTabs(final TransactionRecord transaction, final @NonNull TransactionSide side) {
		// Each viewer is enabled by the first rule that fits: its content type matches the
		// record's override for this side, else it matches the config found for the record, else
		// its own isEnabledFor check passes. The config that matched is kept for loading. Enabled
		// viewers are placed at tabs 0..n-1 in viewers order, and all others are removed.
		synchronized (tabbedPane) {
			updating = true;
			final List<TransactionViewer> remove = new ArrayList<TransactionViewer>();

			// save currently selected viewer
			TransactionViewer selected = getSelectedViewer();

			// for tab navigation order
			final Map<TransactionViewer, ViewerContentTypeConfig> enabledViewers = new LinkedHashMap<TransactionViewer, ViewerContentTypeConfig>();
			// The override is a config stored as a record attribute; when both match a viewer it
			// wins over the pattern config.
			final ViewerContentTypeConfig override = getContentType(transaction, side);
			final ViewerContentTypeConfig pattern = new TransactionViewerContentTypeManager().findConfig(transaction, side);
			for (int i = 0; i < viewers.size(); i++) {
				TransactionViewer viewer;
				final TransactionViewer.ViewerContentType type;
				if ((type = (viewer = viewers.get(i)).getContentType()) != null && matchesContentType(type, override)) {
					enabledViewers.put(viewer, override);
				} else if (type != null && matchesContentType(type, pattern)) {
					enabledViewers.put(viewer, pattern);
				} else if (viewer.isEnabledFor(transaction, side)) {
					// Enabled by its own check, so there is no config to apply when loading.
					enabledViewers.put(viewer, null);
				} else {
					// track selected index / remove
					if (viewer == selected) {
						selected = null;
					}
					remove.add(viewer);
				}
			}

			int tabIndex = 0;
			for (final TransactionViewer e : enabledViewers.keySet()) {
				// Existing tabs are reused by position: enabled viewer n is moved to index n, and
				// tabs are appended only past the current tab count. Stale tabs pushed beyond the
				// enabled ones are removed in the next loop.
				if (tabIndex < tabbedPane.getTabCount()) {
					insertViewerTab(e, tabIndex);
				} else {
					addViewerTab(e);
				}
				tabIndex++;
			}

			for (final TransactionViewer viewer : remove) {
				removeViewerTab(viewer);
			}

			// When a pick is needed, the last enabled viewer in tabOrder wins; e.g. tabOrder
			// [A,B,C] with A and B enabled selects B. Only when none is enabled is the default
			// viewer tried, and the saved selection is used if the default has no tab.
			if (selected == null || selectionReset) {
				selectionReset = true;
				TransactionViewer selectViewer = null;
				for (int i = tabOrder.size() - 1; i >= 0; i--) {
					final TransactionViewer next = tabOrder.get(i);
					if (enabledViewers.containsKey(next)) {
						selectViewer = next;
						break;
					}
				}

				if (selectViewer == null) {
					selectViewer = viewers.get(defaultViewerIndex);
					if (!hasTab(selectViewer)) {
						selectViewer = selected;
					}
				}

				if (selectViewer != null) {
					selectViewerTab(selectViewer);
				}
			} else {
				selectViewerTab(selected);
			}
			updating = false;
			// Assigned once the tabs are final, so loadViewer and searchViewers see the configs
			// for exactly the current tabs.
			viewerContents = enabledViewers;
		}
	}

	private static boolean matchesContentType(ViewerContentType type, ViewerContentTypeConfig override) {
		// False when either argument is null; types are compared by identity.
		return type != null && override != null && type == override.getType();
	}

	private static ViewerContentTypeConfig getContentType(TransactionRecord transaction, final @NonNull TransactionSide side) {
		// Reads the per-side override from a record attribute; a missing attribute gives null (no
		// override), and a value of another type throws ClassCastException.
		switch (side) {
		case REQUEST:
			return (ViewerContentTypeConfig) transaction.getAttribute("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
		case RESPONSE:
			return (ViewerContentTypeConfig) transaction.getAttribute("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
		default:
			throw new IllegalArgumentException("Unsupported side: " + side);
		}
	}

	/**
	 * Displays the record in the selected tab's viewer, makes that viewer active and returns it.
	 * An already active selected viewer is returned untouched. If the active viewer's
	 * applyFilter(false) fails, the switch is refused and the old active viewer is returned while
	 * the tab stays selected. Returns null when no tab is selected.
	 */
	final TransactionViewer loadViewer(final TransactionRecord transaction, final @NonNull TransactionSide side) {
		TransactionViewer viewer;
		if ((viewer = getSelectedViewer()) == activeViewer) {
			return viewer;
		}
		if (viewer != null) {
			if (activeViewer != null) {
				if (!activeViewer.applyFilter(false)) {
					return activeViewer;
				}
				if (activeViewer instanceof ViewerCallback) {
					((ViewerCallback) activeViewer).unregister();
				}

				// if we always reload simply rebuild all tabs
				if (alwaysReload) {
					rebuildTabs(transaction, side);
					// Rebuilding can change the selected tab, so the viewer is looked up again.
					viewer = getSelectedViewer();
				}
			}
			// Without alwaysReload a viewer displays a record only once until the viewers are
			// released. Configuration listeners receive the config that enabled the tab, which is
			// null for viewers enabled by their own check.
			if (alwaysReload || !loadedViewers.contains(viewer)) {
				final ViewerContentTypeConfig type = viewerContents.get(viewer);
				if (viewer instanceof ConfigurationListener) {
					((ConfigurationListener) viewer).apply(type);
				}

				// Display runs while holding the record's monitor, so other code locking the same
				// record cannot enter until it finishes.
				synchronized (transaction) {
					viewer.display(transaction, side);
				}
				if (viewer instanceof TransactionSelectionViewer) {
					((TransactionSelectionViewer) viewer).updateTransaction(transaction);
				}
				if (!loadedViewers.contains(viewer)) {
					loadedViewers.add(viewer);
				}
			}
			activeViewer = viewer;
			// Callback viewers register this controller while active and are unregistered when
			// another viewer takes over or the viewers are released.
			if (viewer instanceof ViewerCallback) {
				((ViewerCallback) viewer).register(this);
			}
			return viewer;
		}
		return null;
	}

	/**
	 * With no active viewer nothing happens. Otherwise the active viewer applies its filter
	 * without forcing, and only on success with alwaysReload are the tabs rebuilt for the stored
	 * node and side.
	 */
	@Override
	public final void dismiss() {
		final TransactionViewer viewer;
		if ((viewer = activeViewer) != null) {
			if (viewer.applyFilter(false)) {
				// if we always reload simply rebuild all tabs
				if (alwaysReload) {
					rebuildTabs(node, side);
				}
			}
		}
	}

	public final boolean canClose() {
		return activeViewer != null ? activeViewer.applyFilter(false) : true;
	}

}
