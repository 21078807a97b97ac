/*
 * Builds the right-click menu for one tab of the tabbed desktop pane, with three entries bound to
 * a given frame: close that frame, close every other frame, or close all frames. Each entry ends
 * in setClosed(true), so a frame whose close is vetoed stays open and the veto is ignored.
 */
package com.solsavo.gui.lib;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * 用于 {@link TabbedDesktopPane} 选项卡的右键快捷菜单。
 * 提供“关闭”、“关闭其他”和“全部关闭”操作。
 */
class TabPopupMenu extends JPopupMenu {

    /**
     * 构造函数。创建选项卡弹出菜单并添加标准操作。
     *
     * @param desktopPane 父桌面窗格
     * @param frame       此右键菜单适用的选项卡框架
     */
    TabPopupMenu(TabbedDesktopPane desktopPane, DesktopFrame frame) {
        super();
        this.desktopPane = Objects.requireNonNull(desktopPane);
        add(
                new AbstractAction("Close") {
                    @Override
                    public final void actionPerformed(ActionEvent e) {
                        // Closing a single frame goes through the static helper, which swallows a
                        // vetoed close.
                        TabbedDesktopPane.closeFrame(frame);
                    }
                });
        add(
                new AbstractAction(BundleUtils.getString(Strings_.ACTION_CLOSEOTHERS_NAME)) {
                    @Override
                    public final void actionPerformed(ActionEvent e) {
                        // closeOthers walks the frame list from its end and compares by identity,
                        // so only the frame this menu was built for is kept.
                        desktopPane.closeOthers(frame);
                    }
                });
        add(
                new AbstractAction(BundleUtils.getString(Strings_.ACTION_CLOSEALL_NAME)) {
                    @Override
                    public final void actionPerformed(ActionEvent e) {
                        desktopPane.closeAll();
                    }
                });
    }

    final TabbedDesktopPane desktopPane;
}
