package com.solsavo.gui.lib;

import com.solsavo.gui.laf.TabCloseHandler;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Generated;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

/**
 * 提供对标签桌面面板的支持。该面板会管理多个应用程序框架（DesktopFrame）：单个框架直接显示，多个框架以标签页显示。
 */
@Slf4j
public class TabbedDesktopPane implements TabCloseHandler {

    private final JPanel panel;
    final TabbedDesktopPane$MyJTabbedPane tabs;
    /** 0=空面板，1=单个帧，2=标签面板 */
    private int layoutMode = 0;
    private final List<DesktopFrame> frames = new ArrayList<>();
    private int selectedIndex;
    private transient ChangeEvent changeEvent;
    private EventListenerList listeners = new EventListenerList();
    private final FrameChangeListener frameListener = new FrameChangeListener(this);


    public final JComponent getPanel() {
        return panel;
    }

    /**
     * 构造函数。创建一个新的标签桌面面板，并初始化标签页布局。
     */
    public TabbedDesktopPane() {
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JPanel thisPanel = panel;
        UIUtils.initTabs();
        tabs = new TabbedDesktopPane$MyJTabbedPane(this, JTabbedPane.TOP);
        tabs.addMouseListener(new TabPopupMouseAdapter(this));
        UIUtils.styleTabbedPane(tabs);

        tabs.setTransferHandler(new TabbedDesktopPane$1(this));

        try {
            tabs.getDropTarget().addDropTargetListener(new TabDropListener(this));
        } catch (TooManyListenersException e) {
            log.warn("Failed to install drop target listener.");
        }

        tabs.addContainerListener(new TabTitleSyncListener(this, tabs));

        tabs.addChangeListener(new TabSelectionListener(this));

        updateLayout();
    }

    private void updateLayout() {
        int mode;
        int size = frames.size();
        mode = size == 0 ? 0 : (size == 1 ? 1 : 2);
        if (layoutMode != mode) {
            panel.removeAll();
            tabs.removeAll();
            layoutMode = mode;
            switch (layoutMode) {
                case 0:
                    selectIndex(-1);
                    break;
                case 1:
                    panel.add((Component) frames.get(0), BorderLayout.CENTER);
                    selectIndex(0);
                    break;
                case 2:
                    for (DesktopFrame frame : frames) tabs.add((Component) frame);
                    selectIndex(0);
                    panel.add(tabs, BorderLayout.CENTER);
                    break;
            }
            panel.validate();
            panel.repaint();
        }
    }

    public final Component getSelectedComponent() {
        return (selectedIndex >= 0 && selectedIndex < frames.size()) ? (Component) frames.get(selectedIndex)
                : null;
    }

    public final void addContainerListener(@NonNull ContainerListener listener) {
        listeners.add(ContainerListener.class, listener);
    }

    /**
     * 将指定的可关闭帧（DesktopFrame）添加到标签面板中。
     *
     * @param frame 要添加的框架
     */
    public final void addFrame(DesktopFrame frame) {
        try {
            frame.setClosed(false);
        } catch (PropertyVetoException pve) {
            return;
        }

        frames.add(frame);
        frame.addPropertyChangeListener(frameListener);
        if (layoutMode == 2) tabs.add(frame.getComponent());

        updateLayout();
        Component component = frame.getComponent();
        Object[] listenerList = listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == ContainerListener.class) {
                ContainerEvent ev = new ContainerEvent(panel, ContainerEvent.COMPONENT_ADDED, component);
                ((ContainerListener) listenerList[i + 1]).componentAdded(ev);
            }
        }
    }

    public final void removeFrame(DesktopFrame frame) {
        if (frames.remove(frame)) {
            if (layoutMode == 2) tabs.remove(frame.getComponent());

            frame.removePropertyChangeListener(frameListener);
            updateLayout();
            Component component = frame.getComponent();
            Object[] listenerList = listeners.getListenerList();
            for (int i = listenerList.length - 2; i >= 0; i -= 2)
                if (listenerList[i] == ContainerListener.class) {
                    ContainerEvent ev = new ContainerEvent(panel, ContainerEvent.COMPONENT_REMOVED, component);
                    ((ContainerListener) listenerList[i + 1]).componentRemoved(ev);
                }

            fireChange();
        } else {
            log.error(
                    "Tried to remove already removed frame: " + frame, new Exception("Stack Trace"));
        }
    }


    /**
     * 关闭指定框架以外的所有框架。
     *
     * @param frame 要保留的框架
     */
    public final void closeOthers(DesktopFrame frame) {
        for (int i = frames.size() - 1; i >= 0; i--) {
            DesktopFrame currentFrame = frames.get(i);
            if (currentFrame != frame) closeFrame(currentFrame);
        }
    }

    /**
     * 关闭面板中的所有框架。
     */
    public final void closeAll() {
        for (int i = frames.size() - 1; i >= 0; i--) {
            DesktopFrame frame = frames.get(i);
            closeFrame(frame);
        }
    }

    /**
     * 关闭指定的框架。
     *
     * @param frame 要关闭的框架
     */
    static void closeFrame(DesktopFrame frame) {
        try {
            frame.setClosed(true);
        } catch (PropertyVetoException e) {
            // 关闭被否决时忽略
        }
    }

    /** 重新验证面板。 */
    public final void revalidate() {
        panel.validate();
    }

    /**
     * 选中给定的标签页帧。
     *
     * @param frame 要选中的框架
     */
    public final void selectFrame(DesktopFrame frame) {
        if (layoutMode == 2) {
            tabs.setSelectedComponent(frame.getComponent());
            fireChange();
        }
    }

    private void selectIndex(int index) {
        selectedIndex = index;
        if (selectedIndex >= 0 && selectedIndex < frames.size()) {
            DesktopFrame item = frames.get(selectedIndex);
            Component focusComp = item.getInitialFocusComponent();
            if (focusComp != null) {
                focusComp.requestFocusInWindow();
            }
        } else {
            panel.requestFocusInWindow();
        }
        fireChange();
    }

    /** 添加一个监听器，在选中的框架或标签发生变化时获得通知。 */
    public final void addChangeListener(@NonNull ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    private void fireChange() {
        Object[] listenerList = listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == ChangeListener.class) {
                if (changeEvent == null) changeEvent = new ChangeEvent(this);

                ((ChangeListener) listenerList[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    @Override
    public final void closeTabAt(int tabIndex) {
        Component component = tabs.getComponentAt(tabIndex);
        DesktopFrame frame = (DesktopFrame) component;
        closeFrame(frame);
    }

    @Generated
    public final List<DesktopFrame> getFrames() {
        return frames;
    }
}
