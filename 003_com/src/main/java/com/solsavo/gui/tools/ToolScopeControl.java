/*
 * Builds a panel with an "Enable ..." checkbox and, in mode 2, an indented "Only for selected ..."
 * scope checkbox, and relays their changes to its own listeners. Every change event from either
 * box, and every setEnabledState call, goes through fireStateChanged, which first makes the scope
 * box usable only while enable is ticked and then notifies the registered listeners. bindBoolean
 * and bindComponent register listeners that set a table helper or component enabled on each such
 * event.
 */
package com.solsavo.gui.tools;

import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.eclipse.jdt.annotation.NonNull;

public class ToolScopeControl implements ChangeListener {
    protected JPanel panel;

    private final JCheckBox enableBox;
    private final JCheckBox scopeBox;

    private final EventListenerList listeners = new EventListenerList();

    public ToolScopeControl(String text, int mode) {
        // The scope label suffix defaults to "locations", giving "Only for selected locations".
        this(text, mode, "locations");
    }

    // mode 1 shows only the enable checkbox, mode 2 adds the scope checkbox
    public ToolScopeControl(String text, int mode, String suffix) {
        enableBox = new JCheckBox("Enable " + text);
        scopeBox = new JCheckBox("Only for selected " + suffix);
        panel = new JPanel();

        // Any other mode, for example 0 or 3, leaves the panel empty and registers no listener on
        // either box, so only setEnabledState fires events.
        if (mode == 1 || mode == 2) {
            if (mode == 2) {
                panel.setLayout(FormUtils.createFlowLayout(null, true, false));
                panel.add(enableBox);
                panel.add(scopeBox, "gap indent");

                UIUtils.styleCheckBox(enableBox);
                UIUtils.styleCheckBox(scopeBox);

                enableBox.addChangeListener(this);
                scopeBox.addChangeListener(this);
            } else {
                panel.setLayout(FormUtils.createFlowLayout(null, true, false));
                panel.add(enableBox);
                enableBox.addChangeListener(this);

                UIUtils.styleCheckBox(enableBox);
            }
        }
    }

    public final JComponent getPanel() {
        return panel;
    }

    /**
     * Checkbox change events come from any button model change, such as rollover or press, not
     * just selection, so listeners can be called while both boxes keep their state.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    }

    public final boolean isEnabled() {
        return enableBox.isSelected();
    }

    /**
     * Fires listeners even when the value is unchanged; when it does change and the box is
     * registered, listeners are notified a second time through the checkbox's own change event.
     */
    public final void setEnabledState(boolean b) {
        enableBox.setSelected(b);
        fireStateChanged();
    }

    public final boolean isScoped() {
        return scopeBox.isSelected();
    }

    /**
     * Fires nothing directly; in mode 2 the scope box's own change event still reaches the
     * listeners.
     */
    public final void setScoped(boolean b) {
        scopeBox.setSelected(b);
    }

    private void fireStateChanged() {
        // The scope box is enabled exactly when the enable box is selected, and this is settled
        // before any listener runs.
        scopeBox.setEnabled(enableBox.isSelected());

        ChangeEvent e = new ChangeEvent(this);

        // EventListenerList returns listeners newest first, so the most recently added listener
        // hears the event first; a listener added twice is called twice.
        for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(e);
        }
    }

    public final synchronized void addChangeListener(@NonNull ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    /**
     * The table is enabled at once, then set enabled again on every later change event.
     */
    public final void bindBoolean(BaseTableHelper<?> table) {
        table.setTableEnabled(true);
        addChangeListener(new HelperEnabledListener(this, table, true));
    }

    /**
     * The component is enabled at once, then set enabled again on every later change event.
     */
    public final void bindComponent(Component c) {
        c.setEnabled(true);
        addChangeListener(new ComponentEnableListener(this, c, false));
    }

    static boolean alwaysTrue() {
        return true;
    }
}
