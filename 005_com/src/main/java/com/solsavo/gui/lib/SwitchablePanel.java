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

public class SwitchablePanel extends JPanel {

    private int selectedIndex;
    private final EventListenerList listenerList = new EventListenerList();
    private List<String> names = new ArrayList<String>();

    public SwitchablePanel() {
        setLayout(new MigLayout("fill, ins 0, hidemode 3", "[fill, grow]", "[fill, grow]"));
    }

    @Override
    public Component add(Component component) {
        super.add(component);
        updateVisibility(component);
        names.add(null);
        return component;
    }

    @Override
    public Component add(String name, Component component) {
        super.add(component);
        updateVisibility(component);
        names.add(name);
        return component;
    }

    private void updateVisibility(Component component) {
        component.setVisible(getComponentCount() == 1);
    }

    public String getTitleAt(int index) {
        return names.get(index);
    }

    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex != this.selectedIndex) {
            getComponent(this.selectedIndex).setVisible(false);
            getComponent(selectedIndex).setVisible(true);
            getComponent(selectedIndex).requestFocus();
            
            this.selectedIndex = selectedIndex;

            // fire event
            ChangeEvent event = new ChangeEvent(this);
            for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
                listener.stateChanged(event);
            }
        }
    }

    public @Generated
    int getSelectedIndex() {
        return selectedIndex;
    }

    public void addChangeListener(@NonNull ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(@NonNull ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

}
