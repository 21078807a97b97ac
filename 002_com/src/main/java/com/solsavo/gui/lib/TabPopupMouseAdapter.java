package com.solsavo.gui.lib;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JTabbedPane;

/**
 * 用于管理标签面板上的“关闭”、“关闭其他”和“全部关闭”弹出菜单的内部适配器。
 */
 final class TabPopupMouseAdapter extends MouseAdapter {
  /**
   * 构造函数。创建标签弹出菜单鼠标适配器。
   *
   * @param desktopPane 父桌面窗格
   */
  TabPopupMouseAdapter(TabbedDesktopPane desktopPane) {
      super();
      this.desktopPane = Objects.requireNonNull(desktopPane);
  }

  /** 此适配器关联的父桌面窗格。 */
  private TabbedDesktopPane desktopPane;

  /**
   * Both press and release are checked because platforms differ on which one is the popup trigger.
   */
  @Override
  public final void mousePressed(MouseEvent e) {
    maybeShowPopup(e);
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    maybeShowPopup(e);
  }

  /**
   * 如果鼠标事件指向了标签页上，则显示弹出菜单。
   *
   * @param e 鼠标事件
   */
  private void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      final JTabbedPane pane = (JTabbedPane) e.getSource();
      final int tabCount = pane.getTabCount();
      for (int i = 0; i < tabCount; i++) {
        final Rectangle rect =
            pane.getUI().getTabBounds(pane, i);
        final int x = e.getX();
        final int y = e.getY();
        // Bounds are half-open: right and bottom edges belong to the neighbour, so a point hits at
        // most one tab.
        if ((x >= rect.x) && (x < (rect.x + rect.width))
            && (y >= rect.y) && (y < (rect.y + rect.height))) {
          showPopup(e, pane, i);
          break;
        }
      }
    }
  }

  /**
   * 在指定位置显示标签弹出菜单。
   *
   * @param e   鼠标事件
   * @param pane 标签窗格
   * @param i   标签页索引
   */
  private void showPopup(final MouseEvent e, JTabbedPane pane, int i) {
    // A new menu is built for each trigger and bound to the frame under the cursor; the tab
    // component must be a DesktopFrame.
    new TabPopupMenu(this.desktopPane,(DesktopFrame) pane.getComponentAt(i)).show(pane, e.getX(), e.getY());
  }
}
