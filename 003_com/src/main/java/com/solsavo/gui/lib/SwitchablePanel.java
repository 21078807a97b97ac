/*
 * Shows one child at a time in a single filling MigLayout cell, using hidemode 3 so hidden
 * children take no space. Children are added in order, with an optional title. The first child
 * starts visible, which matches the initial selectedIndex of 0. Changing the selection hides the
 * old child, shows and focuses the new one, and then notifies change listeners.
 */
package com.solsavo.gui.lib;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Getter;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A stack of components of which only one is visible at a time, selected via an
 * integer index. Fires {@link ChangeEvent}s on selection changes.
 */
public class SwitchablePanel extends JPanel {

    @Getter
    private int selectedIndex;

    private final EventListenerList listenerList = new EventListenerList();

    /**
     * Runs parallel to the child list: entry i holds the title of child i, or null when it was
     * added without one.
     */
    private List<String> names = new ArrayList<>();

    public SwitchablePanel() {
        super();
        setLayout(new MigLayout("fill, ins 0, hidemode 3", "[fill, grow]", "[fill, grow]"));
    }

    @Override
    public Component add(Component comp) {
        super.add(comp);
        updateVisibility(comp);
        names.add(null);
        return comp;
    }

    @Override
    public Component add(String title, Component comp) {
        super.add(comp);
        updateVisibility(comp);
        names.add(title);
        return comp;
    }

    private void updateVisibility(Component c) {
        // Only the first child added is visible; every later child starts hidden.
        c.setVisible(getComponentCount() == 1);
    }

    public String getTitleAt(int index) {
        return names.get(index);
    }

    /**
     * Selecting the current index does nothing and fires no event. An index outside the children
     * throws from getComponent.
     */
    public void setSelectedIndex(int index) {
        if (index != selectedIndex) {
            // Hide before showing, so that only one child is visible in the shared cell.
            getComponent(selectedIndex).setVisible(false);
            getComponent(index).setVisible(true);
            getComponent(index).requestFocus();
            selectedIndex = index;
            ChangeEvent ce = new ChangeEvent(this);
            for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
                listener.stateChanged(ce);
            }
        }
    }

    public void addChangeListener(@NonNull ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(@NonNull ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }
}
