/*
 * Hosts a per-transaction viewer in a Swing panel, with a hidden search bar below it.
 * showTransaction records a new render task as pendingHolder under lock and queues it on a
 * one-thread render executor. It also queues a DelayedViewerRefresh on a second one-thread
 * executor; about a second later, and only if that task is still pendingHolder, the refresh is
 * posted to the Swing thread. Subclasses build viewers in renderTransaction, and renderSafely
 * turns their failures into text viewers. setViewer swaps the viewer's component into the content
 * panel, docks its extra components, sets the scroll position and applies any search hit held back
 * while a render was pending.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.utils.Disposable;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.HeaderFormatException;
import com.xk72.proxy.ProxyEventStatus;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import lombok.extern.slf4j.Slf4j;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@Slf4j
public abstract class AbstractScrollPaneTransactionViewer<@NonNull V extends TransactionViewer2> extends AbstractBodyViewer implements TransactionViewer {
	/**
	 * Outer panel laid out as one column holding the content panel and then the search panel;
	 * getComponent returns it.
	 */
	final @NonNull JComponent root;
	/**
	 * Holds either the shared scroll pane or a viewer's own scroll or split pane, docked center,
	 * plus the current viewer's north, label and south components.
	 */
	private final @NonNull JComponent contentPanel;
	/**
	 * Shared scroll pane used for viewer components that are not a JScrollPane or JSplitPane, and
	 * for the loading indicator.
	 */
	private final @NonNull JScrollPane scrollPane;
	final @NonNull TransactionSearchPanel searchPanel;
	/**
	 * viewerComponent is non-null only while a viewer's own pane stands in for the shared scroll
	 * pane; the other three track docked extras so removeDecorations can take them out.
	 */
	private JComponent viewerComponent, northComponent, southComponent, northLabel;
	/**
	 * Weak keys let an entry go once its transaction is no longer strongly referenced elsewhere.
	 */
	private final Map<TransactionRecord, Point> viewPositions = new WeakHashMap<>();
	/**
	 * Used to test and cast currentViewer before handing it to the subclass hooks typed as V.
	 */
	private final @NonNull Class<V> viewerClass;
	/**
	 * Created on the first save from a JTreeTable; until then restoreViewState restores the
	 * position only.
	 */
	private TreeStateStore treeStateStore;
	private final ConfiguredFormatter sizeFormatter = ConfiguredFormatter.current();

	/** The most recently scheduled render task. */
	ControllerHolder pendingHolder;

	/** Mutex for the render scheduler's shared state. */
	final Object lock = new Object();

	/** A search hit received while a render was pending; applied once the viewer for its transaction is set. */
	private volatile SearchHit pendingSearch;
	/** The viewer currently shown; null when none. */
	@Nullable
	TransactionViewer2 currentViewer;
	/** The single-thread executor running render tasks; created lazily and cleared on shutdown. */
	private ExecutorService renderExecutor;
	/** The single-thread executor running the delayed refresh tasks; created lazily and cleared on shutdown. */
	private ExecutorService delayExecutor;
	/** True while the progress indicator is shown; reset when a viewer is set. */
	private boolean loadingShown = false;
	/**
	 * setViewer moves each of these listeners from the previous viewer's component to the new one.
	 */
	private List<MouseListener> mouseListeners = new ArrayList<>();
	/**
	 * clearView pins this position by setting hasSavedPosition, so captures taken after the
	 * viewport was emptied do not replace it; setViewer clears the pin once it has used it.
	 */
	private Point savedViewPosition;
	private boolean hasSavedPosition;

	public AbstractScrollPaneTransactionViewer(@NonNull Class<V> viewerType) {
		this.viewerClass = viewerType;
		// Single column: the first row fills and grows for the content, the second holds the
		// search panel, and hidemode 3 lets the hidden search panel take no space.
		this.root = new JPanel(new MigLayout("ins 0, hidemode 3, wrap, fill, gapy 0", "[fill, grow]", "[fill, grow][]"));

		this.contentPanel = new JPanel(FormUtils.createConfigurableLayout("ins 0", null, "0", true));
		this.contentPanel.setOpaque(false);

		// Turns off Swing's optimized drawing for this pane whenever UIUtils asks for it,
		// otherwise keeps the default.
		this.scrollPane = new JScrollPane() {
			@Override
			public boolean isOptimizedDrawingEnabled() {
				if (UIUtils.shouldDisableOptimizedDrawing())
					return false;
				return super.isOptimizedDrawingEnabled();
			}
		};
		UIUtils.makeScrollPaneTransparent(this.scrollPane);
		this.contentPanel.add(this.scrollPane, "dock center"); //$NON-NLS-1$
		this.root.add(this.contentPanel);

		this.searchPanel = new TransactionSearchPanel();
		this.searchPanel.setVisible(false);
		this.root.add(this.searchPanel);

		// Both actions only forward to the search panel; the adapter added below enables them
		// while the panel is shown and disables them while it is hidden.
		var findNextAction = new AbstractAction("Find Next") { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractScrollPaneTransactionViewer.this.searchPanel.findNext();
			}
		};

		var findPreviousAction = new AbstractAction("Find Previous") { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractScrollPaneTransactionViewer.this.searchPanel.findPrevious();
			}
		};

		this.searchPanel.addComponentListener(new ComponentVisibilityAdapter(this, findNextAction, findPreviousAction));

		// One-slot array, empty at first, giving the ancestor listener a Disposable holder it can
		// fill and read.
		var keyListener = new Disposable[1];
		this.contentPanel.addAncestorListener(new AncestorFindListener(this, keyListener, findNextAction, findPreviousAction));

		this.searchPanel.addSearchListener(new ViewerSearchListener(this));
	}

	private void showSearch() {
		this.searchPanel.setVisible(true);
		this.searchPanel.focusSearchField();
	}

	/**
	 * Hands focus back to the current viewer, if any, before hiding, so it does not stay in the
	 * hidden field.
	 */
	private void hideSearch() {
		if (this.currentViewer != null)
			this.currentViewer.requestFocus();
		this.searchPanel.setVisible(false);
	}

	/** Runs (or queues, one at a time) a render task. */
	private synchronized void executeRender(Runnable task) {
		// With no core threads, at most one thread and an unbounded queue, the pool starts a
		// single worker when needed, runs tasks one at a time in submission order and lets the
		// worker end after 60 idle seconds.
		if (this.renderExecutor == null)
			this.renderExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
		this.renderExecutor.execute(task);
	}

	/** Runs (or queues, one at a time) a delayed refresh task. */
	private synchronized void scheduleDelayed(Runnable task) {
		// Kept apart from the render executor so a refresh waiting out its second does not hold up
		// rendering.
		if (this.delayExecutor == null)
			this.delayExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
		this.delayExecutor.execute(task);
	}

	/** Stops the delayed-render and render workers. */
	final synchronized void shutdownExecutors() {
		// shutdownNow interrupts the running task and drops queued ones, and DelayedViewerRefresh
		// returns on interruption; nulling the fields lets the next call build a fresh pool.
		if (this.delayExecutor != null) {
			this.delayExecutor.shutdownNow();
			this.delayExecutor = null;
		}
		if (this.renderExecutor != null) {
			this.renderExecutor.shutdownNow();
			this.renderExecutor = null;
		}
	}

	/**
	 * Puts the shared scroll pane back only when a viewer's own pane had replaced it.
	 */
	private void removeViewerComponent() {
		if (this.viewerComponent != null) {
			this.contentPanel.remove(this.viewerComponent);
			this.viewerComponent = null;
			this.contentPanel.add(this.scrollPane, "dock center"); //$NON-NLS-1$
		}
	}

	private void removeDecorations() {
		if (this.northComponent != null) {
			this.contentPanel.remove(this.northComponent);
			this.northComponent = null;
		}
		if (this.southComponent != null) {
			this.contentPanel.remove(this.southComponent);
			this.southComponent = null;
		}
		if (this.northLabel != null) {
			this.contentPanel.remove(this.northLabel);
			this.northLabel = null;
		}
	}

	@Override
	public final void clearView() {
		if (!this.hasSavedPosition) {
			this.savedViewPosition = this.scrollPane.getViewport().getViewPosition();
			this.hasSavedPosition = true;
		}
		removeViewerComponent();
		this.scrollPane.setViewportView(null);
		this.scrollPane.setRowHeaderView(null);
		this.scrollPane.setColumnHeaderView(null);
		removeDecorations();
	}

	/**
	 * Also attaches the listener to the current viewer's component, so it takes effect at once as
	 * well as for later viewers.
	 */
	@Override
	public void addMouseListener(@NonNull MouseListener listener) {
		this.mouseListeners.add(listener);
		var viewer = this.currentViewer;
		if (viewer != null)
			viewer.createComponent().addMouseListener(listener);
	}

	@Override
	public final @NonNull JComponent getComponent() {
		return this.root;
	}

	/**
	 * Replacing pendingHolder makes every earlier DelayedViewerRefresh find a different task and
	 * do nothing. Example: calls for A and then B queue both renders in order; A's refresh sees B
	 * pending and returns at once, while B's waits until one second after its creation.
	 */
	@Override
	public final void showTransaction(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
		synchronized (this.lock) {
			var holder = new ControllerHolder(this, transaction, side);
			var leash = new DelayedViewerRefresh(this, holder);
			this.pendingHolder = holder;
			if (!this.hasSavedPosition)
				this.savedViewPosition = this.scrollPane.getViewport().getViewPosition();
			executeRender(holder);
			scheduleDelayed(leash);
		}
	}

	/**
	 * While a render is pending, the hit is stored, replacing any earlier one, for setViewer to
	 * apply; otherwise it goes straight to the current viewer.
	 */
	@Override
	public final void showSearchHit(@NonNull SearchHit st) {
		synchronized (this.lock) {
			if (this.pendingHolder != null) {
				this.pendingSearch = st;
				return;
			}
		}
		applySearchHit(st);
	}

	/**
	 * With no viewer, or one of another class, the viewer counts as available once the base check
	 * passes.
	 */
	@Override
	public final boolean isAvailable(boolean forData) {
		if (!super.isAvailable(forData))
			return false;
		var viewer = this.currentViewer;
		if (viewer == null || !this.viewerClass.isInstance(viewer))
			return true;
		return isAvailable(forData, this.viewerClass.cast(viewer));
	}

	public final TransactionViewerPopupMenu buildPopupMenu() {
		var viewer = this.currentViewer;
		if (viewer == null || !this.viewerClass.isInstance(viewer))
			return null;
		return createPopupMenu(this.viewerClass.cast(viewer));
	}

	protected TransactionViewerPopupMenu createPopupMenu(@NonNull V viewer) {
		return new TransactionViewerPopupMenu(viewer.getTransaction());
	}

	/**
	 * Subclass hook; the default never rules the viewer out.
	 */
	protected boolean isAvailable(boolean forData, @NonNull V viewer) {
		return true;
	}

	private void applySearchHit(@NonNull SearchHit st) {
		var viewer = this.currentViewer;
		if (viewer != null) {
			viewer.setSearchHit(st);
		}
	}

	/**
	 * A TransactionViewerException shows its message as text and is logged only when it wraps a
	 * cause; a null message yields a null viewer. Any other exception goes to errorView.
	 */
	private @Nullable TransactionViewer2 renderSafely(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
		try {
			return renderTransaction(transaction, side);
		} catch (TransactionViewerException e) {
			if (e.getCause() != null) {
				log.warn("Failed to render {}: {}", transaction, e.getMessage(), e.getCause()); //$NON-NLS-1$
			}
			return textView(transaction, side, e.getMessage());
		} catch (Exception e1) {
			return errorView(transaction, side, e1);
		}
	}

	/**
	 * Detaches the mouse listeners and captures the scroll position unless it is pinned; resetting
	 * loadingShown lets the next showLoading display again.
	 */
	protected final void setViewer(TransactionRecord transaction, @NonNull TransactionViewer2 viewer) {
		var previous = this.currentViewer;

		if (previous != null) {
			for (var listener : this.mouseListeners)
				previous.createComponent().removeMouseListener(listener);
			if (!this.hasSavedPosition)
				this.savedViewPosition = this.scrollPane.getViewport().getViewPosition();
		}
		this.loadingShown = false;

		if (viewer != null && previous != null && viewer.createComponent() == previous.createComponent()) {
			log.error("New view reuses the same viewport component as the previous view — this can cause deadlocks. Viewer: {}", getClass().getName()); //$NON-NLS-1$
		}

		this.currentViewer = viewer;

		if (viewer != null) {
			var scrollPane2 = viewer.createComponent();
			for (var listener : this.mouseListeners)
				scrollPane2.addMouseListener(listener);

			// Such panes scroll themselves, so they replace the shared scroll pane instead of
			// being nested in it, and validate lays out the change at once.
			if (scrollPane2 instanceof JScrollPane || scrollPane2 instanceof JSplitPane) {
				if (this.viewerComponent != null) {
					this.contentPanel.remove(this.viewerComponent);
					this.viewerComponent = null;
				}
				this.contentPanel.remove(this.scrollPane);
				this.contentPanel.add(scrollPane2, "dock center"); //$NON-NLS-1$
				this.viewerComponent = scrollPane2;
				this.contentPanel.validate();
			} else {
				// Other components go into the shared scroll pane with the viewer's row and column
				// headers, which may be null.
				removeViewerComponent();
				this.scrollPane.setViewportView(scrollPane2);
				this.scrollPane.setRowHeaderView(viewer.getRowHeader());
				this.scrollPane.setColumnHeaderView(viewer.getColumnHeader());
			}

			removeDecorations();

			JComponent northComp = viewer.getNorthComponent();
			if (northComp != null) {
				this.contentPanel.add(northComp, "dock north, gap 10 10 r r"); //$NON-NLS-1$
				this.northComponent = northComp;
			}

			String filterText = viewer.getFilterText();
			if (filterText != null) {
				var label = new JLabel(filterText);
				this.contentPanel.add(label, "dock north, gap 10 10 r r"); //$NON-NLS-1$
				this.northLabel = label;
			}

			JComponent southComp = viewer.getSouthComponent();
			if (southComp != null) {
				this.contentPanel.add(southComp, "dock south, gap 10 10 0 r"); //$NON-NLS-1$
				this.southComponent = southComp;
			}

			// A new transaction scrolls to the origin: the viewer's own pane if it is a
			// JScrollPane, nothing for a split pane, otherwise the shared pane. The same
			// transaction gets any saved position back in the shared pane.
			if (previous == null || !previous.getTransaction().equals(viewer.getTransaction())) {
				var host = this; 
				if (host.viewerComponent != null) {
					if (host.viewerComponent instanceof JScrollPane) {
						((JScrollPane) host.viewerComponent).getViewport().setViewPosition(new Point(0, 0));
					}
				} else {
					host.scrollPane.getViewport().setViewPosition(new Point(0, 0));
				}
			} else if (this.savedViewPosition != null) {
				this.scrollPane.getViewport().setViewPosition(this.savedViewPosition);
			}
			// Unpins the saved position so the next view change captures a fresh one.
			this.hasSavedPosition = false;
			viewer.onShown();

			var st = this.pendingSearch;
			// Identity check: a hit for another transaction stays pending until that transaction's
			// viewer is set.
			if (st != null && st.getParentNode() == transaction) {
				applySearchHit(st);
				this.pendingSearch = null;
			}
		} else {
			clearView();
		}
	}

	/**
	 * Shows an indeterminate progress bar in the shared pane only once until setViewer resets the
	 * flag; headers and extras are removed, but no scroll position is captured.
	 */
	protected final void showLoading() {
		if (this.loadingShown)
			return;
		this.loadingShown = true;

		var loadingPanel = new JPanel(new MigLayout("wrap,align center,fillx,filly", "[]")); //$NON-NLS-1$ //$NON-NLS-2$

		var loadingLabel = new JProgressBar();
		loadingLabel.setIndeterminate(true);
		loadingPanel.add(loadingLabel);

		removeViewerComponent();
		this.scrollPane.setViewportView(loadingPanel);
		this.scrollPane.setRowHeaderView(null);
		this.scrollPane.setColumnHeaderView(null);

		removeDecorations();
	}

	/** Builds the viewer for the given side of the transaction. Throws {@link TransactionViewerException} if the data cannot be rendered. */
	protected abstract @Nullable V renderTransaction(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException;

	/**
	 * Content-Length stays 0 without a response header or with an unparsable one, so the
	 * short-data case below cannot apply then.
	 */
	private LabelViewerTab errorView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side, Throwable ex) {
		long contentLength = 0L;
		if (transaction.getResponseHeader() != null) {
			try {
				contentLength = transaction.getResponseHeader().getLongField("Content-Length"); //$NON-NLS-1$
			} catch (HeaderFormatException e1) {
			}
		}
		long recorded = transaction.getResponseSize();

		// An EOF with fewer bytes recorded than declared means a cut-short body. Example:
		// Content-Length 1000 with 400 recorded reports 400 of 1000 downloaded while a body is
		// still being received, and otherwise points to the recording limits.
		if (ex instanceof EOFException && recorded < contentLength) {
			if (transaction.getStatus() == ProxyEventStatus.RECEIVING_REQUEST_BODY || transaction.getStatus() == ProxyEventStatus.RECEIVING_RESPONSE_BODY) {
				return textView(transaction, side, "Please wait… Downloaded " + this.sizeFormatter.formatBytes(recorded) + " of " + this.sizeFormatter.formatBytes(contentLength) + ".");
			}
			return textView(transaction, side, "Data is incomplete (" + this.sizeFormatter.formatBytes(recorded) + " of " + this.sizeFormatter.formatBytes(contentLength) + "). Please check the recording limits in the Recording Settings.");
		}

		// Every other failure is logged with its stack trace and shown as a parse error with the
		// exception text.
		log.warn(ex.toString(), ex);

		return textView(transaction, side, "Failed to parse data (" + ex + ")");
	}

	private static LabelViewerTab textView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side, @Nullable String message) {
		return message != null ? new LabelViewerTab(transaction, side, message) : null;
	}

	/**
	 * Restores the position in the shared scroll pane only, plus tree expansion when the view is a
	 * JTreeTable and a store exists.
	 */
	@Override
	public final void restoreViewState(TransactionRecord transaction) {
		Point point = this.viewPositions.get(transaction);
		if (point != null && this.scrollPane.getViewport() != null) {
			this.scrollPane.getViewport().setViewPosition(point);

			var treeTable = this.scrollPane.getViewport().getView();
			if (treeTable != null && treeTable instanceof JTreeTable jtt && this.treeStateStore != null) {
				this.treeStateStore.restoreExpansion(transaction, jtt);
			}
		}
	}

	/**
	 * Stores the shared pane's position for the transaction and, for a JTreeTable view, its
	 * expansion state.
	 */
	@Override
	public final void saveViewState(TransactionRecord transaction) {
		if (this.scrollPane.getViewport() != null) {
			var viewPosition = this.scrollPane.getViewport().getViewPosition();
			this.viewPositions.put(transaction, viewPosition);

			var treeTable = this.scrollPane.getViewport().getView();
			if (treeTable != null && treeTable instanceof JTreeTable jtt) {
				if (this.treeStateStore == null) {
					this.treeStateStore = new TreeStateStore();
				}
				this.treeStateStore.saveExpansion(transaction, jtt);
			}
		}
	}

	@Override
	public final TransactionViewerPopupMenu getPopupMenu() {
		return buildPopupMenu();
	}

}
