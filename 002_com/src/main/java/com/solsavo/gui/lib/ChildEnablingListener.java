/*
 * Mirrors a panel's enabled state onto its children: the event's new value is unboxed as a Boolean
 * and applied to each component the panel holds at that moment.
 */
package com.solsavo.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * 一个根据父组件状态启用或禁用子组件的监听器。
 * 当EnableAwareJPanel的enable属性改变时，这个监听器
 * 会启用或禁用该面板的所有子组件。
 */
final class ChildEnablingListener implements PropertyChangeListener {

    /**
     * 构造一个新的 ChildEnablingListener。
     * @param panel 要监听的父面板，不能为空
     */
    ChildEnablingListener(EnableAwareJPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    private EnableAwareJPanel panel;

    /**
     * 当父组件的enable属性改变时，遍历所有子组件，
     * 将它们的启用状态与父组件保持一致。
     * @param evt 属性变更事件，新的启用状态从 getNewValue() 获取
     */
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        boolean enabled = (Boolean) evt.getNewValue();
        // getComponents returns only direct children, so components nested deeper keep their own
        // state unless they react to the change themselves.
        for (Component component : panel.getComponents()) {
            component.setEnabled(enabled);
        }
    }

}
