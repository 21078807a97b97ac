/*
 * Hosts a transaction viewer in a panel whose centre is a shared scroll pane and whose second row
 * holds a hidden search panel. display records a PendingRender under lock, clears the view, and
 * queues that render on one single-worker executor and a DebouncedTask on another. A
 * RenderRunnable that still matches pendingRender calls showViewer. showViewer places the viewer's
 * component, headers and docked extras, re-attaches recorded mouse listeners and applies any find
 * that arrived while the render was pending. Subclasses supply createViewer, renderTransaction
 * turns its failures into text viewers, and viewRequest and viewResponse keep scroll position and
 * tree expansion per transaction.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.ConsumerMouseListener;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.TransactionMessageViewer;
import com.solsavo.gui.utils.Disposable;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.ProxyEventStatus;

import java.awt.Component;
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
public abstract class AbstractScrollPaneTransactionViewer<@NonNull V extends ViewerContent> extends AbstractTransactionViewer implements TransactionMessageViewer {
	/**
	 * Root returned by getComponent: the content panel fills the growing first row and the search
	 * panel sits in the second.
	 */
	final @NonNull JComponent container;
	private final @NonNull JComponent contentPanel;
	/**
	 * Shared scroll pane; showViewer swaps it out when a viewer brings its own scroll or split
	 * pane, and restoreScrollPane puts it back.
	 */
	private final @NonNull ViewerScrollPane scrollPane;
	final @NonNull TransactionSearchPanel searchPanel;

	/**
	 * Viewer-supplied scroll or split pane docked in place of scrollPane, or null while scrollPane
	 * is shown.
	 */
	private JComponent contentComponent;
	/**
	 * Decorations docked for the current viewer; removeDecorations drops them before new ones are
	 * added and on reset.
	 */
	private JComponent northComponent;
	private JComponent southComponent;
	private JComponent northLabel;

	/**
	 * Viewport position saved per transaction by viewRequest; weak keys let an entry go once its
	 * transaction is no longer strongly reachable elsewhere.
	 */
	private final Map<TransactionRecord, Point> viewPositions = new WeakHashMap<>();
	private final @NonNull Class<V> viewerClass;
	private TreeExpansionStore treeTableState;
	private final ConfiguredFormatter sizeFormatter = new ConfiguredFormatter();

	/**
	 * Latest display request, guarded by lock: a queued render shows its viewer only if it is
	 * still this object, and highlightMatch defers finds while it is non-null.
	 */
	PendingRender pendingRender;
	final Object lock = new Object();
	/**
	 * Volatile because it is set under lock but read and cleared by showViewer without it.
	 */
	private volatile SearchHit pendingFind;
	@Nullable
	ViewerContent viewer;
	/**
	 * Created lazily by submitRender and submitBackground and dropped by shutdownExecutors, all
	 * synchronized on this instance rather than on lock.
	 */
	private ExecutorService executor;
	private ExecutorService backgroundExecutor;
	/**
	 * Set while the progress bar from showProgress occupies the viewport.
	 */
	private boolean progressShown = false;
	/**
	 * Listeners added through addMouseListener2, moved onto each new viewer component by
	 * showViewer.
	 */
	private List<MouseListener> mouseListeners = new ArrayList<>();

	public AbstractScrollPaneTransactionViewer(@NonNull Class<V> viewerClass) {
		this.viewerClass = viewerClass;

		// Hidemode 3 gives the hidden search panel no space, so the content row takes the whole
		// height until find is opened.
		container = new JPanel(new MigLayout("ins 0, hidemode 3, wrap, fill, gapy 0", "[fill, grow]", "[fill, grow][]"));
		contentPanel = new JPanel(FormUtils.createConfigurableLayout("ins 0", null, "0", true));
		contentPanel.setOpaque(false);
		scrollPane = new ViewerScrollPane(this);
		UIUtils.makeScrollPaneTransparent(scrollPane);
		contentPanel.add(scrollPane, "dock center");
		container.add(contentPanel);

		searchPanel = new TransactionSearchPanel();
		searchPanel.setVisible(false);

		container.add(searchPanel);

		FindNextAction findNextAction = new FindNextAction(this, "Find Next");
		FindPreviousAction findPreviousAction = new FindPreviousAction(this, "Find Previous");

		searchPanel.addComponentListener(new ActionVisibilityListener(this, findNextAction, findPreviousAction));

		Disposable[] disposables = new Disposable[1];
		contentPanel.addAncestorListener(new ViewerAncestorListener(this, disposables, findNextAction, findPreviousAction));

		searchPanel.addSearchListener(new ViewerSearchListener(this));
	}

	/**
	 * Opens the search panel and moves focus into its field; hideFindPanel hands focus back to the
	 * viewer before hiding it.
	 */
	void showFindPanel() {
		searchPanel.setVisible(true);
		searchPanel.focusSearchField();
	}

	void hideFindPanel() {
		if (viewer != null) {
			viewer.requestFocus();
		}
		searchPanel.setVisible(false);
	}

	/**
	 * At most one worker with an unbounded queue, so render tasks run one at a time in submission
	 * order; an idle worker ends after 60 seconds and a new one starts for the next task.
	 */
	private synchronized void submitRender(Runnable runnable) {
		if (executor == null) {
			executor = new ThreadPoolExecutor(
					0, 1,
					60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		executor.execute(runnable);
	}

	/**
	 * A separate single-worker queue, so background tasks wait only behind each other and never
	 * behind renders.
	 */
	private synchronized void submitBackground(Runnable runnable) {
		if (backgroundExecutor == null) {
			backgroundExecutor = new ThreadPoolExecutor(
					0, 1,
					60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		backgroundExecutor.execute(runnable);
	}

	/**
	 * shutdownNow interrupts running tasks and drops queued ones; nulling the fields lets the next
	 * submit create fresh executors.
	 */
	final synchronized void shutdownExecutors() {
		if (backgroundExecutor != null) {
			backgroundExecutor.shutdownNow();
			backgroundExecutor = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Re-docks the shared scroll pane if a viewer's own component replaced it; otherwise nothing
	 * changes.
	 */
	private void restoreScrollPane() {
		if (contentComponent != null) {
			contentPanel.remove(contentComponent);
			contentComponent = null;
			contentPanel.add(scrollPane, "dock center");
		}
	}

	private void removeDecorations() {
		if (northComponent != null) {
			contentPanel.remove(northComponent);
			northComponent = null;
		}
		if (southComponent != null) {
			contentPanel.remove(southComponent);
			southComponent = null;
		}
		if (northLabel != null) {
			contentPanel.remove(northLabel);
			northLabel = null;
		}
	}

	/**
	 * Empties the view before a new render: shared scroll pane back in place with no view or
	 * headers, decorations gone, and the progress flag cleared so showProgress builds a fresh bar.
	 */
	@Override
	public final void reset() {
		restoreScrollPane();
		scrollPane.setViewportView(null);
		scrollPane.setRowHeaderView(null);
		scrollPane.setColumnHeaderView(null);
		removeDecorations();
		progressShown = false;
	}

	/**
	 * Recorded so showViewer attaches the listener to later viewers too, and attached at once to
	 * the current viewer if there is one.
	 */
	@Override
	public void addMouseListener2(@NonNull MouseListener listener) {
		mouseListeners.add(listener);
		ViewerContent viewer;
		if ((viewer = this.viewer) != null) {
			viewer.createComponent().addMouseListener(listener);
		}
	}

	@Override
	public final @NonNull JComponent getComponent() {
		return container;
	}

	/**
	 * Replacing pendingRender and queueing both happen under lock, so a render queued earlier
	 * finds a different pendingRender when it runs and skips itself; only the newest request
	 * reaches showViewer.
	 */
	@Override
	public final void display(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		TransactionSide sideCopy = side;
		TransactionRecord exchangeCopy = exchange;
		AbstractScrollPaneTransactionViewer<V> self = this;

		synchronized (lock) {
			PendingRender pending = new PendingRender(self,
					exchangeCopy,
					sideCopy);

			DebouncedTask backgroundTask = new DebouncedTask(self, pending);
			self.pendingRender = pending;
			self.reset();
			self.submitRender(pending);
			self.submitBackground(backgroundTask);
		}
	}

	/**
	 * While a render is pending the hit is parked for showViewer; the check and the store share
	 * lock with the render clearing pendingRender, so the hit is either parked before that or
	 * applied directly.
	 */
	@Override
	public final void highlightMatch(com.solsavo.gui.find.@NonNull SearchHit hit) {
		synchronized (lock) {
			if (pendingRender != null) {
				this.pendingFind = hit;
				return;
			}
		}
		applyFind(hit);
	}

	/**
	 * onDeselect is consulted only after the superclass accepts; with no viewer, or one not of
	 * viewerClass, the change is accepted.
	 */
	@Override
	public final boolean setActive(boolean active) {
		if (!super.setActive(active)) {
			return false;
		}
		ViewerContent viewer;
		if ((viewer = this.viewer) != null && viewerClass.isInstance(viewer)) {
			return onDeselect(active, viewerClass.cast(viewer));
		} else {
			return true;
		}
	}

	/**
	 * Null when no viewer is shown or the shown one is not of viewerClass.
	 */
	public final TransactionViewerPopupMenu findPopupMenu() {
		ViewerContent viewer;
		if ((viewer = this.viewer) != null && viewerClass.isInstance(viewer)) {
			return createPopupMenu(viewerClass.cast(viewer));
		} else {
			return null;
		}
	}

	protected TransactionViewerPopupMenu createPopupMenu(@NonNull V viewer) {
		return new TransactionViewerPopupMenu(viewer.getTransaction());
	}

	/**
	 * Opens this viewer's popup menu where the popup trigger is pressed on the component.
	 */
	protected final void createPopupMenu(@NonNull JComponent component) {
		component.addMouseListener(new ConsumerMouseListener(e -> {
			TransactionViewerPopupMenu menu;
			// Only popup-trigger events open a menu, and nothing is shown when findPopupMenu
			// returns null.
			if (e.isPopupTrigger() && (menu = findPopupMenu()) != null) {
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}));
	}

	/**
	 * Hook for setActive; returning false makes setActive return false.
	 */
	protected boolean onDeselect(boolean active, @NonNull V viewer) {
		return true;
	}

	private void applyFind(SearchHit hit) {
		ViewerContent viewer;
		if ((viewer = this.viewer) != null) {
			viewer.bindSearch(hit);
		}
	}

	/**
	 * Returns createViewer's result or, on failure, a text viewer with an error message; null only
	 * when a TransactionViewerException has no message.
	 */
	@Nullable ViewerContent renderTransaction(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		try {
			return createViewer(exchange, side);
		} catch (TransactionViewerException e) {
			TransactionViewerException error = e;
			// Exceptions without a cause are shown to the user but not logged.
			if (e.getCause() != null) {
				log.warn("Failed to render {}: {}", exchange, error.getMessage(), error.getCause());
			}
			return createErrorViewer(exchange, side, error.getMessage());
		} catch (Exception e) {
			Throwable error = e;
			TransactionSide sideCopy = side;
			long contentLength;
			long responseSize;
			TransactionRecord exchangeCopy = exchange;
			AbstractScrollPaneTransactionViewer<V> self = this;

			// With no response header the expected length stays 0, so an EOF with a non-negative
			// size counts as a parse failure.
			contentLength = 0L;
			if (exchangeCopy.getResponseHeader() != null) {
				contentLength = exchangeCopy.getResponseHeader().getLongField("Content-Length");
			}
			responseSize = exchangeCopy.getResponseSize2();
			// An EOF with fewer bytes than Content-Length means truncated data, not bad data: 4096
			// of 10000 bytes while RECEIVING_RESPONSE_BODY shows a download-progress message, and
			// the same numbers on a finished transaction report incomplete data. Any other
			// exception, or an EOF with all bytes present, is reported as a parse failure.
			if (!(error instanceof EOFException) || responseSize >= contentLength) {
				log.warn(error.toString(), error);
				return createErrorViewer(exchangeCopy, sideCopy, "Failed to parse data (" + error + ")");
			} else if (exchangeCopy.getStatus() == ProxyEventStatus.RECEIVING_REQUEST_BODY || exchangeCopy.getStatus() == ProxyEventStatus.RECEIVING_RESPONSE_BODY) {
				return createErrorViewer(exchangeCopy, sideCopy, "Please wait\u2026 Downloaded " + self.sizeFormatter.formatBytes(responseSize) + " of " + self.sizeFormatter.formatBytes(contentLength) + ".");
			} else {
				return createErrorViewer(exchangeCopy, sideCopy, "Data is incomplete (" + self.sizeFormatter.formatBytes(responseSize) + " of " + self.sizeFormatter.formatBytes(contentLength) + "). Please check the recording limits in the Recording Settings.");
			}
		}
	}

	/**
	 * Makes viewer the shown one and lays out its parts; a null viewer resets the view instead.
	 */
	protected final void showViewer(TransactionRecord exchange, @NonNull ViewerContent viewer) {
		ViewerContent previousViewer;
		if ((previousViewer = this.viewer) != null) {
			// Mouse listeners follow the shown viewer: taken off the previous viewer's component
			// here and added to the new one below.
			for (MouseListener listener : mouseListeners) {
				previousViewer.createComponent().removeMouseListener(listener);
			}
		}

		progressShown = false;
		this.viewer = viewer;
		if (viewer != null) {
			JComponent component = viewer.createComponent();

			for (MouseListener listener : mouseListeners) {
				component.addMouseListener(listener);
			}
			// Components that scroll or split themselves are docked directly in place of the
			// shared scroll pane rather than put in its viewport; validate lays out the swapped
			// children.
			if (component instanceof JScrollPane || component instanceof JSplitPane) {
				if (contentComponent != null) {
					contentPanel.remove(contentComponent);
					contentComponent = null;
				}
				contentPanel.remove(scrollPane);
				contentPanel.add(component, "dock center");
				contentComponent = component;
				contentPanel.validate();
			} else {
				restoreScrollPane();
				scrollPane.setViewportView(component);
				// The viewer's top component becomes the row header and its bottom component the
				// column header.
				scrollPane.setRowHeaderView(viewer.getTopComponent());
				scrollPane.setColumnHeaderView(viewer.getBottomComponent());
			}

			// Clears the previous viewer's decorations before docking this viewer's side component
			// and text label at the top and its extra component at the bottom.
			removeDecorations();
			JComponent component1;
			if ((component1 = viewer.getSideComponent()) != null) {
				contentPanel.add(component1, "dock north, gap 10 10 r r");
				northComponent = component1;
			}
			String text;
			if ((text = viewer.getText()) != null) {
				JLabel label = new JLabel(text);
				contentPanel.add(label, "dock north, gap 10 10 r r");
				northLabel = label;
			}
			JComponent component2;
			if ((component2 = viewer.getExtraComponent()) != null) {
				contentPanel.add(component2, "dock south, gap 10 10 0 r");
				southComponent = component2;
			}

			AbstractScrollPaneTransactionViewer<V> self = this;

			// New content starts scrolled to the top-left; a docked split pane is left as it is.
			if (contentComponent != null) {
				if (self.contentComponent instanceof JScrollPane) {
					((JScrollPane) self.contentComponent).getViewport().setViewPosition(new Point(0, 0));
				}
			} else {
				self.scrollPane.getViewport().setViewPosition(new Point(0, 0));
			}

			viewer.onActivate();

			SearchHit hit;
			// A find parked by highlightMatch is applied only if its parent node is this very
			// TransactionRecord object, and is then cleared.
			if ((hit = this.pendingFind) != null && hit.getParentNode() == exchange) {
				applyFind(hit);
				this.pendingFind = null;
			}
		} else {
			reset();
		}
	}

	/**
	 * Displays an indeterminate progress bar in place of the viewer.
	 */
	protected final void showProgress() {
		// Repeated calls keep the existing bar. showViewer and reset clear the flag so the next call
		// builds a new one.
		if (!progressShown) {
			progressShown = true;
			JProgressBar bar;
			JPanel panel = new JPanel(new MigLayout("wrap,align center,fillx,filly", "[]"));
			(bar = new JProgressBar()).setIndeterminate(true);
			panel.add(bar);

			// The bar goes into the shared viewport, so any docked viewer component is removed
			// first and the headers and decorations are cleared.
			restoreScrollPane();
			scrollPane.setViewportView(panel);
			scrollPane.setRowHeaderView(null);
			scrollPane.setColumnHeaderView(null);

			removeDecorations();
		}
	}

	/**
	 * Subclass renderer: a TransactionViewerException shows its message as text, and any other
	 * exception goes through the EOF and parse-failure handling in renderTransaction.
	 */
	protected abstract @Nullable V createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException;

	/**
	 * A null message yields no viewer at all.
	 */
	private static TextViewerContent createErrorViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side, @Nullable String message) {
		if (message != null) {
			return new TextViewerContent(exchange, side, message);
		} else {
			return null;
		}
	}

	/**
	 * Restores the position viewRequest saved for this transaction and, when the view is a
	 * JTreeTable and expansion was saved before, its expanded nodes; with no saved position
	 * nothing changes.
	 */
	@Override
	public final void viewResponse(TransactionRecord exchange) {
		Point position;
		if ((position = viewPositions.get(exchange)) != null && scrollPane.getViewport() != null) {
			scrollPane.getViewport().setViewPosition(position);
			Component view;
			if ((view = scrollPane.getViewport().getView()) != null && view instanceof JTreeTable && treeTableState != null) {
				treeTableState.restoreExpansion(exchange, (JTreeTable) view);
			}
		}
	}

	/**
	 * Saves the viewport position for this transaction, plus node expansion when the view is a
	 * JTreeTable; the expansion store is created on first use.
	 */
	@Override
	public final void viewRequest(TransactionRecord exchange) {
		if (scrollPane.getViewport() != null) {
			Point position = scrollPane.getViewport().getViewPosition();
			viewPositions.put(exchange, position);
			Component view;
			if ((view = scrollPane.getViewport().getView()) != null && view instanceof JTreeTable) {
				if (treeTableState == null) {
					treeTableState = new TreeExpansionStore();
				}
				treeTableState.saveExpansion(exchange, (JTreeTable) view);
			}
		}
	}

	@Override
	public final TransactionViewerPopupMenu getPopupMenu() {
		return findPopupMenu();
	}

	/**
	 * The global Find action while a searchable viewer has the focus: opens the viewer's find panel.
	 */
	static final class ShowFindPanelAction extends AbstractAction {
		private final FindActionFocusListener owner;

		ShowFindPanelAction(FindActionFocusListener owner, String name) {
			super(name);
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			owner.owner.owner.showFindPanel();
		}
	}
}
