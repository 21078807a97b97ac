/*
 * Keeps the list of open DesktopFrames and shows them in one BorderLayout panel, switching between
 * the empty, single and tabbed layouts as frames come and go. addFrame and removeFrame keep the
 * frame list and the tab set in step, rebuild the layout when the count crosses a boundary, and
 * then notify container listeners. Closing always goes through setClosed(true), whose vetoable
 * change may refuse. Selection, focus and change events are routed through setSelectedIndex and
 * fireChangeEvent, while helper listeners on the tabs handle popups, drops, container changes and
 * tab changes.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.laf.TabCloseListener;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Hybrid of a tabbed pane and desktop pane. There are 3 possible layouts based on
 * the number of frames:
 * - 0 frames : empty view
 * - 1 frame : frame is shown without tabs
 * - 2+ frames : tabs displayed
 *
 */
@Slf4j
public class TabbedDesktopPane implements TabCloseListener {

    private final JPanel panel;

    // layouts
    private static final int LAYOUT_EMPTY = 0;
    private static final int LAYOUT_SINGLE = 1;
    private static final int LAYOUT_MULTIPLE = 2;

    /**
     * Holds the layout currently built. It starts empty, so updateLayout rebuilds only when the
     * kind of layout changes.
     */
    private int layoutState = LAYOUT_EMPTY;

    @Getter
    private final List<DesktopFrame> frames = new ArrayList<>();

    /**
     * Package-private for the helper listeners. It holds frames only while the multiple layout is
     * in place.
     */
    final MyJTabbedPane tabs;

    /**
     * Index into frames, or -1 when there are none.
     */
    private int selectedIndex;

    /**
     * Created on the first fire and reused for every later event, since it carries only this pane
     * as its source.
     */
    private transient ChangeEvent changeEvent;

    /**
     * Holds both change and container listeners, which are told apart by the class tag stored with
     * each one.
     */
    private EventListenerList listeners = new EventListenerList();

    private final TabbedPanePropertyListener propertyListener = new TabbedPanePropertyListener(this);

    public TabbedDesktopPane() {
        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        UIUtils.noOpPlaceholder();

        tabs = new MyJTabbedPane(this, JTabbedPane.TOP);
        tabs.addMouseListener(new TabPopupMouseListener(this));

        UIUtils.makeTabbedPaneOpaqueOff(tabs);

        // Accepts only frames dropped with a move action. importData reports success without
        // moving anything itself.
        tabs.setTransferHandler(new TransferHandler() {
            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                return true;
            }

            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                return support.isDataFlavorSupported(DesktopFrameTransferable.FRAME_FLAVOR)
                        && support.isDrop()
                        && support.getDropAction() == MOVE;
            }
        });

        // The tabs' drop target takes only one listener. If one is already present, a warning is
        // logged and the pane runs without this drop handler.
        try {
            tabs.getDropTarget().addDropTargetListener(new TabbedPaneDropHandler(this));
        } catch (TooManyListenersException e) {
            log.warn("Failed to install drop target listener.");
        }

        tabs.addContainerListener(new TabTitleSyncListener(this, tabs));
        tabs.addChangeListener(new TabChangeListener(this));

        // Nothing is built here yet: the state starts empty with no frames, so this call returns
        // early.
        updateLayout();
    }

    public final JComponent getView() {
        return panel;
    }

    /**
     * Example: going from 2 frames to 1 clears the tabs and puts the remaining frame straight into
     * the panel. Going from 3 frames to 2 keeps the multiple layout and returns early, so callers
     * must add or remove that tab themselves.
     */
    private void updateLayout() {
        int newLayout;

        int count = frames.size();
        if (count == 0) {
            newLayout = LAYOUT_EMPTY;
        } else if (count == 1) {
            newLayout = LAYOUT_SINGLE;
        } else {
            newLayout = LAYOUT_MULTIPLE;
        }

        if (layoutState == newLayout) {
            return;
        }

        // Both containers are emptied first because a component can have only one parent, and each
        // layout then re-adds the frames it shows.
        panel.removeAll();
        tabs.removeAll();

        layoutState = newLayout;

        switch (layoutState) {
            // empty
            case LAYOUT_EMPTY:
                // Every branch resets the selection, which also moves focus and fires a change
                // event.
                setSelectedIndex(-1);
                break;
            // single frame, no tabs
            case LAYOUT_SINGLE:
                // must be the only one
                panel.add((Component) frames.get(0), BorderLayout.CENTER);
                setSelectedIndex(0);
                break;
            // multiple, with tabs
            case LAYOUT_MULTIPLE:
                for (DesktopFrame k : frames) {
                    final Component component = (Component) k;
                    tabs.add(component);
                }
                setSelectedIndex(0);
                // The tabs go into the panel only after they are filled and the first one is
                // selected.
                panel.add(tabs, BorderLayout.CENTER);
                break;
        }

        panel.validate();
        panel.repaint();
    }

    public final Component getSelectedComponent() {
        // The out-of-range case covers -1 in the empty layout.
        if (selectedIndex < 0 || selectedIndex >= frames.size()) {
            return null;
        }
        final DesktopFrame k = frames.get(selectedIndex);
        return (Component) k;
    }

    public final void addContainerListener(@NonNull ContainerListener l) {
        listeners.add(ContainerListener.class, l);
    }

    /**
     * If reopening the frame is vetoed, the frame is rejected silently and nothing is added.
     */
    public final void addFrame(final DesktopFrame k) {
        try {
            k.setClosed(false);
        } catch (PropertyVetoException e) {
            return;
        }

        frames.add(k);
        k.addPropertyChangeListener(propertyListener);

        // In the multiple layout updateLayout returns early, so the new tab is added here. Going
        // from one frame to two, updateLayout rebuilds and adds it instead.
        if (layoutState == LAYOUT_MULTIPLE) {
            tabs.add(k.getComponent());
        }

        updateLayout();

        final Component component = k.getComponent();
        Object[] objects = listeners.getListenerList();
        // The listener list alternates class and listener, so stepping by two from the end visits
        // the most recently added listener first.
        for (int i = objects.length - 2; i >= 0; i -= 2) {
            if (objects[i] == ContainerListener.class) {
                final ContainerEvent ce = new ContainerEvent(panel, ContainerEvent.COMPONENT_ADDED, component);
                ((ContainerListener) objects[i + 1]).componentAdded(ce);
            }
        }
    }

    public final void removeFrame(DesktopFrame k) {
        // Removing a frame that is not in the list logs an error with a stack trace and returns
        // before any layout change or event.
        if (frames.remove(k)) {
            if (layoutState == LAYOUT_MULTIPLE) {
                tabs.remove(k.getComponent());
            }
            k.removePropertyChangeListener(propertyListener);
        } else {
            log.error("Tried to remove already removed frame: " + k,
                    new Exception("Stack Trace"));
            return;
        }

        updateLayout();

        final Component component = k.getComponent();
        Object[] objects = listeners.getListenerList();
        for (int i = objects.length - 2; i >= 0; i -= 2) {
            if (objects[i] == ContainerListener.class) {
                final ContainerEvent ce = new ContainerEvent(panel, ContainerEvent.COMPONENT_REMOVED, component);
                ((ContainerListener) objects[i + 1]).componentRemoved(ce);
            }
        }

        // Fires after the container events. A layout rebuild will already have fired once, through
        // setSelectedIndex.
        fireChangeEvent();
    }

    public final void removeOthers(DesktopFrame k) {
        // Walks backwards because a closed frame is removed, which shrinks the list and keeps the
        // remaining lower indices valid. A cancelled save prompt stops the walk.
        for (int i = frames.size() - 1; i >= 0; i--) {
            final DesktopFrame k2 = frames.get(i);
            if (k2 == k) {
                continue;
            }
            if (!closeFrame(k2)) {
                return;
            }
        }
    }

    public final void removeAll() {
        // Uses the same backward walk as removeOthers but spares no frame. A vetoed close leaves
        // that frame and every frame below it open.
        for (int i = frames.size() - 1; i >= 0; i--) {
            if (!closeFrame(frames.get(i))) {
                return;
            }
        }
    }

    /**
     * Closes the frame as File > Close does: the frame's vetoable close (save prompt, recording)
     * runs, and the "closed" listener removes it. Returns false if the close was vetoed.
     */
    final boolean closeFrame(DesktopFrame k) {
        try {
            k.setClosed(true);
            return true;
        } catch (PropertyVetoException e) {
            return false;
        }
    }

    public final void revalidateView() {
        // because this class acts as a view and not a JPanel, we forward
        // requests to the underlying view.
        panel.validate();
    }

    /**
     * Only the tabbed layout has a choice to make; with one frame or none, this does nothing.
     */
    public final void selectFrame(DesktopFrame k) {
        if (layoutState == LAYOUT_MULTIPLE) {
            tabs.setSelectedComponent(k.getComponent());
            fireChangeEvent();
        }
    }

    /**
     * Example: with three frames, 1 focuses the initial component of frames[1] if it has one,
     * while -1 or 5 focuses the panel instead. A change event follows in every case.
     */
    void setSelectedIndex(int num) {
        selectedIndex = num;
        if (selectedIndex < 0 || selectedIndex >= frames.size()) {
            panel.requestFocusInWindow();
        } else {
            final DesktopFrame k = frames.get(selectedIndex);
            final Component initialFocusComponent = k.getInitialFocusComponent();
            if (initialFocusComponent != null) {
                initialFocusComponent.requestFocusInWindow();
            }
        }
        fireChangeEvent();
    }

    public final void addChangeListener(@NonNull ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    private void fireChangeEvent() {
        Object[] objects = listeners.getListenerList();
        // from last to first
        for (int i = objects.length - 2; i >= 0; i -= 2) {
            if (objects[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) objects[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    @Override
    public final void closeTab(int index) {
        // The tab's component is cast back to the DesktopFrame it was added as.
        final DesktopFrame k = (DesktopFrame) tabs.getComponentAt(index);
        closeFrame(k);
    }
}
