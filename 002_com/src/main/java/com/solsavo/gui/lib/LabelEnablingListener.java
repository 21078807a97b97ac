/*
 * Copies an enabled state onto one label: the event's new value is unboxed as a Boolean and passed
 * to setEnabled.
 */
package com.solsavo.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * 一个启用或禁用标签的监听器。
 * 当监听的属性改变时，这个监听器会将新值应用为标签的启用状态。
 */
final class LabelEnablingListener implements PropertyChangeListener {

    /**
     * 构造一个新的 LabelEnablingListener。
     * @param label 要更新的标签，不能为空
     */
    LabelEnablingListener(EnableAwareJLabel label) {
        this.label = Objects.requireNonNull(label);
    }

    private EnableAwareJLabel label;

    /**
     * 当启用状态改变时，将同样的状态应用到标签上。
     * @param evt 属性变更事件，新的启用状态从 getNewValue() 获取
     */
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // The property name is not checked, so any event reaching this listener is applied.
        boolean enabled = (Boolean) evt.getNewValue();
        label.setEnabled(enabled);
    }

}
