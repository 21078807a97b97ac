package com.solsavo.gui.lib;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Generated;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

/**
 * 可在多个内容面板之间切换的简单面板组件。
 * 每次只显示一个面板作为子组件；切换时内容撑满整个可用区域。
 */
public class SwitchablePanel extends JPanel {

    private int selectedIndex;
    private final EventListenerList listenerList = new EventListenerList();
    private List<String> names = new ArrayList<>();

    /**
     * 构造函数。初始化布局管理器。
     */
    public SwitchablePanel() {
        setLayout(new MigLayout("fill, ins 0, hidemode 3", "[fill, grow]", "[fill, grow]"));
    }

    @Override
    public Component add(Component comp) {
        super.add(comp);
        updateVisibility(comp);
        names.add(null);
        return comp;
    }

    /**
     * 向面板添加一个带标签标题的分区。
     *
     * @param name      分区名称
     * @param component 添加的组件
     * @return 已添加的组件
     */
    @Override
    public Component add(String name, Component component) {
        super.add(component);
        updateVisibility(component);
        names.add(name);
        return component;
    }

    private void updateVisibility(Component component) {
        // 只有第一个添加的分区初始可见，其余隐藏
        component.setVisible(getComponentCount() == 1);
    }

    /**
     * 返回指定索引处配置的分区名称。
     *
     * @param index 分区索引
     * @return 该分区的名称
     */
    public String getTitleAt(int index) {
        return names.get(index);
    }

    /**
     * 选中后将显示指定索引处的分区。
     *
     * @param selectedIndex 要激活的分区索引
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex != this.selectedIndex) {
            // 隐藏原先显示的分区
            getComponent(this.selectedIndex).setVisible(false);

            // 显示新分区并将焦点赋予它
            getComponent(selectedIndex).setVisible(true);
            getComponent(selectedIndex).requestFocus();

            // 更新选中索引并通知变更监听器
            this.selectedIndex = selectedIndex;
            ChangeEvent event = new ChangeEvent(this);
            for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
                listener.stateChanged(event);
            }
        }
    }

    /**
     * 添加一个监听器，当选中索引发生变化时获得通知。
     *
     * @param listener 要添加的变更监听器
     */
    public void addChangeListener(@NonNull ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * 移除一个变更监听器。
     *
     * @param listener 要移除的变更监听器
     */
    public void removeChangeListener(@NonNull ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * 返回当前选中面板的索引。
     *
     * @return 当前选中的索引
     */
    @Generated
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
