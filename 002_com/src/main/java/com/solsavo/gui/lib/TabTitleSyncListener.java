/*
 * Keeps tab titles in step with desktop frames as they enter and leave the tabbed pane. When a
 * frame is added, its current title is copied to its tab and one shared title listener is
 * attached. Removal detaches that same listener instance. Children that are not DesktopFrame
 * instances are ignored.
 */
package com.solsavo.gui.lib;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Objects;

import javax.swing.JTabbedPane;

/**
 * 保持选项卡标题与其对应框架标题一致的监听器。
 */
final class TabTitleSyncListener implements ContainerListener {

  /** 与此监听器关联的 JTabbedPane。 */
  private final JTabbedPane tabbedPane;
  /** 用于监听框架标题变化的属性变更监听器。 */
  private final TabTitleListener titleChangeListener;

  /**
   * 构造函数。创建选项卡标题同步监听器。
   *
   * @param desktopPane 父桌面窗格
   * @param tabs        要同步标题的 JTabbedPane
   */
  TabTitleSyncListener(final TabbedDesktopPane desktopPane, final JTabbedPane tabs) {
    super();
    // The desktop pane is only checked for null and is not stored.
    Objects.requireNonNull(desktopPane);
    this.tabbedPane = tabs;
    this.titleChangeListener = new TabTitleListener(this);
  }

  /**
   * 当组件被添加到容器时调用。
   *
   * @param e 容器事件
   */
  @Override
  public final void componentAdded(final ContainerEvent e) {
    if (e.getChild() instanceof DesktopFrame) {
      final DesktopFrame frame = (DesktopFrame) e.getChild();
      setTabTitle(frame,frame.getTitle());
      // The title is set before the listener is attached, so the tab shows the right text even if
      // the title never changes.
      e.getChild().addPropertyChangeListener(this.titleChangeListener);
    }
  }

  /**
   * 当组件被从容器移除时调用。
   *
   * @param e 容器事件
   */
  @Override
  public final void componentRemoved(final ContainerEvent e) {
    if (e.getChild() instanceof DesktopFrame) {
      e.getChild().removePropertyChangeListener(this.titleChangeListener);
    }
  }

  /**
   * 设置指定选项卡框架的标题。
   *
   * @param frame 选项卡框架
   * @param title 新标题
   */
  final void setTabTitle(DesktopFrame frame, final String title) {
    final int index = this.tabbedPane.indexOfComponent((Component) frame);
    // A frame that is not in the tabbed pane yields -1, for example when a single frame is shown
    // without tabs, and the call then changes nothing.
    if (index != -1) {
      this.tabbedPane.setTitleAt(index,title);
    }
  }
}
