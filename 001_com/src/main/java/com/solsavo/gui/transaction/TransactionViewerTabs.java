package com.solsavo.gui.transaction;

import com.solsavo.gui.lib.CharlesTabbedPane;
import com.solsavo.gui.transaction.viewers.Refreshable;
import com.solsavo.gui.transaction.viewers.ConfigurationListener;
import com.solsavo.gui.transaction.viewers.TransactionMessageViewer;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.TransactionViewerCallback;
import com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig;
import com.solsavo.gui.transaction.viewers.ViewerMappingConfiguration;
import com.solsavo.gui.find.SearchHit;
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

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Helper class that manages viewers for transactions
 *
 */
public final class TransactionViewerTabs implements Refreshable
{
    final CharlesTabbedPane tabbedPane;

    private final List<TransactionViewer> viewers;
    /**
     * Viewers sorted by tab index. When the selection is chosen automatically, the last of these that is shown wins.
     */
    private final List<TransactionViewer> sortedViewers = new ArrayList<TransactionViewer>();
    private int defaultViewerIndex;
    private final List<TransactionViewer> loadedViewers = new ArrayList<TransactionViewer>();
    private Map<TransactionViewer, ViewerContentTypeConfig> viewerContentTypes;
    private TransactionViewer activeViewer;
    private final boolean rebuildOnChange;

    TransactionRecord exchange;
    TransactionSide side;
    boolean refreshing;
    boolean autoSelecting;
    /** Held here: the configuration holds it only weakly, so closed tabs do not stay reachable. */
    private final ViewChangeListener viewChangeListener = new ViewChangeListener(this);

    public TransactionViewerTabs(final List<TransactionViewer> viewers, final boolean rebuildOnChange)
    {
        this.viewerContentTypes = Collections.emptyMap(); // just in case we get any change events before a transaction is loaded
        this.viewers = viewers;
        this.rebuildOnChange = rebuildOnChange;
        this.sortedViewers.addAll(viewers);
        Collections.sort(this.sortedViewers, new ViewerOrderComparator());
        this.tabbedPane = new CharlesTabbedPane(SwingConstants.BOTTOM);
        UIUtils.styleTabbedPane(tabbedPane);
        this.tabbedPane.addChangeListener(new TabSelectionListener(this));
        final ViewerMappingConfiguration configuration = TransactionViewerContentTypeManager.getOrCreateConfiguration();
        configuration.addPropertyChangeListener("configuration", new WeakListenerProxy(configuration, viewChangeListener));
    }

    private void reorderViewer(TransactionViewer viewer)
    {
        int pos = sortedViewers.indexOf(viewer);
        if (pos == -1)
        {
            return;
        }
        for (int i = sortedViewers.size() - 1; i > pos; i--)
        {
            TransactionViewer p = sortedViewers.get(i);
            if (viewerContentTypes.containsKey(p))
            {
                sortedViewers.add(i + 1, viewer);
                sortedViewers.remove(pos);
                return;
            }
        }
    }

    public final CharlesTabbedPane getTabbedPane()
    {
        return this.tabbedPane;
    }

    public final void setTransaction(@NonNull TransactionRecord exchange, @NonNull TransactionSide side)
    {
        if (!detachViewers(true))
        {
            throw new ViewChangeFailedException();
        }
        this.exchange = exchange;
        this.side = side;
        rebuildTabs(exchange, side);
        showViewer(exchange, side);
    }

    private boolean detachViewers(boolean ask)
    {
        for (int i = 0, n = this.loadedViewers.size(); i < n; i++)
        {
            TransactionViewer viewer = this.loadedViewers.get(i);
            if (viewer instanceof TransactionMessageViewer)
            {
                TransactionMessageViewer traffic = (TransactionMessageViewer) viewer;
                traffic.viewRequest(this.exchange);
            }
        }
        this.loadedViewers.clear();

        if (this.activeViewer != null)
        {
            if (this.activeViewer.setActive(!ask) == false && ask)
            {
                return false;
            }
            if (this.activeViewer instanceof TransactionViewerCallback)
            {
                ((TransactionViewerCallback) this.activeViewer).dispose2();
            }
            this.activeViewer = null;
        }
        return true;
    }

    public final void search(final SearchHit hit)
    {
        int score = Integer.MIN_VALUE;
        TransactionViewer match = null;
        for (TransactionViewer viewer : viewerContentTypes.keySet())
        {
            Integer tmp;
            if ((tmp = viewer.findMatch(hit)) != null)
            {
                int val = tmp.intValue();
                if (val > score)
                {
                    score = val;
                    match = viewer;
                }
            }
        }

        if (match != null)
        {
            selectViewer(match);
            match.highlightMatch(hit);
        }
    }

    public final void reset()
    {
        detachViewers(false);
        for (TransactionViewer v : this.viewers)
        {
            v.reset();
        }
    }

    private void addViewerTab(final TransactionViewer viewer)
    {
        if (hasTab(viewer))
        {
            this.tabbedPane.remove(viewer.getComponent());
        }
        final JComponent c = viewer.getComponent();
        this.tabbedPane.add(viewer.getTitle(), c);
    }

    private void insertViewerTab(final TransactionViewer viewer, final int index)
    {
        int oldIndex = this.tabbedPane.indexOfComponent(viewer.getComponent());
        if (oldIndex == index)
        {
            return;
        }
        if (oldIndex >= 0)
        {
            this.tabbedPane.remove(viewer.getComponent());
        }

        this.tabbedPane.add(viewer.getComponent(), viewer.getTitle(), index);
    }

    private boolean hasTab(final TransactionViewer viewer)
    {
        return this.tabbedPane.indexOfComponent(viewer.getComponent()) != -1;
    }

    private void removeViewerTab(final TransactionViewer viewer)
    {
        this.tabbedPane.remove(viewer.getComponent());
        viewer.reset();
    }

    private void selectViewer(final TransactionViewer viewer)
    {
        this.tabbedPane.setSelectedComponent(viewer.getComponent());
    }

    private TransactionViewer getSelectedViewer()
    {
        Component selected = this.tabbedPane.getSelectedComponent();
        for (TransactionViewer viewer : this.viewers)
        {
            if (viewer.getComponent() == selected)
            {
                return viewer;
            }
        }
        return null;
    }

    private void rebuildTabs(TransactionRecord exchange, @NonNull TransactionSide side)
    {
        synchronized (this.tabbedPane)
        {
            this.refreshing = true;

            // save selection
            TransactionViewer selected = getSelectedViewer();

            // update tab contents
            Map<TransactionViewer, ViewerContentTypeConfig> newViewerContentTypes = new LinkedHashMap<TransactionViewer, ViewerContentTypeConfig>();
            List<TransactionViewer> hiddenViewers = new ArrayList<TransactionViewer>();
            ViewerContentTypeConfig ct = getContentTypeProperty(exchange, side);
            ViewerContentTypeConfig defaultCt = new TransactionViewerContentTypeManager().findConfig(exchange, side);
            for (int i = 0, n = this.viewers.size(); i < n; i++)
            {
                TransactionViewer viewer = this.viewers.get(i);
                ViewerContentType viewerCt = viewer.getContentType();
                if (viewerCt != null && matchesContentType(viewerCt, ct))
                {
                    newViewerContentTypes.put(viewer, ct);
                }
                else if (viewerCt != null && matchesContentType(viewerCt, defaultCt))
                {
                    newViewerContentTypes.put(viewer, defaultCt);
                }
                else if (viewer.canView(exchange, side))
                {
                    newViewerContentTypes.put(viewer, null);
                }
                else
                {
                    if (viewer == selected)
                    {
                        selected = null;
                    }
                    hiddenViewers.add(viewer);
                }
            }

            // update tabs (order and visibility)
            int i = 0;
            for (TransactionViewer viewer : newViewerContentTypes.keySet())
            {
                if (i < this.tabbedPane.getTabCount())
                {
                    insertViewerTab(viewer, i);
                }
                else
                {
                    addViewerTab(viewer);
                }
                i++;
            }

            for (TransactionViewer v : hiddenViewers)
            {
                removeViewerTab(v);
            }

            // restore selection if possible
            if (selected == null || this.autoSelecting)
            {
                TransactionViewer target = null;
                autoSelecting = true;
                for (i = sortedViewers.size() - 1; i >= 0; i--)
                {
                    TransactionViewer v = sortedViewers.get(i);
                    if (newViewerContentTypes.containsKey(v))
                    {
                        target = v;
                        break;
                    }
                }
                if (target == null)
                {
                    target = this.viewers.get(defaultViewerIndex);
                    if (!hasTab(target))
                    {
                        target = selected;
                    }
                }
                if (target != null)
                {
                    selectViewer(target);
                }
            }
            else
            {
                selectViewer(selected);
            }

            this.refreshing = false;
            this.viewerContentTypes = newViewerContentTypes;
        }
    }

    private static boolean matchesContentType(ViewerContentType viewerType, ViewerContentTypeConfig ctc)
    {
        if (viewerType == null || ctc == null)
        {
            return false;
        }
        if (viewerType == ctc.getType())
        {
            return true;
        }
        return false;
    }

    private static ViewerContentTypeConfig getContentTypeProperty(TransactionRecord exchange, @NonNull TransactionSide side)
    {

        switch (side)
        {
            case REQUEST:
                return (ViewerContentTypeConfig) exchange.getProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
            case RESPONSE:
                return (ViewerContentTypeConfig) exchange.getProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    final TransactionViewer showViewer(TransactionRecord exchange, @NonNull TransactionSide side)
    {
        TransactionViewer viewer = getSelectedViewer();
        if (viewer == this.activeViewer)
        {
            return viewer; // nothing to do
        }
        if (viewer != null)
        {
            if (this.activeViewer != null)
            {
                if (this.activeViewer.setActive(false) == false)
                {
                    return this.activeViewer;
                }
                if (this.activeViewer instanceof TransactionViewerCallback)
                {
                    ((TransactionViewerCallback) this.activeViewer).dispose2();
                }
                if (this.rebuildOnChange)
                {
                    rebuildTabs(exchange, side);
                    viewer = getSelectedViewer();
                }
            }

            if (rebuildOnChange || !this.loadedViewers.contains(viewer))
            {
                ViewerContentTypeConfig ctc = this.viewerContentTypes.get(viewer);
                if (viewer instanceof ConfigurationListener)
                {
                    ConfigurationListener configurable = (ConfigurationListener) viewer;
                    configurable.apply(ctc);
                }

                synchronized (exchange)
                {
                    viewer.display(exchange, side);
                }

                if (viewer instanceof TransactionMessageViewer)
                {
                    TransactionMessageViewer traffic = (TransactionMessageViewer) viewer;
                    traffic.viewResponse(exchange);
                }
                if (this.loadedViewers.contains(viewer) == false)
                {
                    this.loadedViewers.add(viewer);
                }
            }

            this.activeViewer = viewer;

            if (viewer instanceof TransactionViewerCallback)
            {
                ((TransactionViewerCallback) viewer).addListener(this);
            }
        }
        return viewer;
    }

    @Override
    public final void refresh()
    {
        if (this.activeViewer != null && this.activeViewer.setActive(false) && this.rebuildOnChange)
        {
            rebuildTabs(this.exchange, this.side);
        }
    }

    public final boolean canDetachActive()
    {
        if (this.activeViewer != null)
        {
            return this.activeViewer.setActive(false);
        }
        return true;
    }

    @Generated
    public final void setDefaultViewerIndex(int defaultViewerIndex)
    {
        this.defaultViewerIndex = defaultViewerIndex;
    }
}
