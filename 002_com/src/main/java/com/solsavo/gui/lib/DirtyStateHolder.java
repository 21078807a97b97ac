package com.solsavo.gui.lib;

/**
 * 持有和管理脏状态的组件。
 */
public interface DirtyStateHolder {

    /**
     * 如果这个组件有未保存的修改，返回 true
     * @return true 如果脏标志被设置
     */
    public boolean isDirty();

    /**
     * 设置脏标志。
     */
    public void setDirty();
}
