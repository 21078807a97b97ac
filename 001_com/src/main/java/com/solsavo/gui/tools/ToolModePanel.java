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

/**
 * Creates a commonly used tablet of controls that indicate the state of a 
 * tool. It can contain a range of different styles of tool display mode.
 * 
 */
public class ToolModePanel implements ChangeListener {

    protected JPanel panel;

    private final JCheckBox btnEnabled;
    private final JCheckBox btnEnableSelected;

    private final EventListenerList listeners = new EventListenerList();

    /**
     * The default scope label gives the text "Only for selected locations".
     */
    public ToolModePanel(String toolName, int panelMode) {
        this(toolName,panelMode,"locations");
    }

    /**
     * The constructor for the tool mode panel. 
     * 
     * @param toolName           the name of the tool for button labelling 
     * @param panelMode          the mode in which to display the controls: 1 shows only the enable
     *                           check box, 2 also shows the 'only for selected' check box
     * @param locationsNative    the label used when only applying selections of the set 
     */
    public ToolModePanel(String toolName, int panelMode, String locationsNative){

        // Both boxes always exist, so isScopeSelected and setScopeSelected work in every mode,
        // even when the scope box is not shown.
        btnEnabled = new JCheckBox("Enable " + (toolName));
        btnEnableSelected = new JCheckBox("Only for selected "+locationsNative);
        panel = new JPanel();

        // Any mode other than 1 or 2 leaves the panel empty and registers no box listeners, so
        // clicks fire nothing.
        switch (panelMode) {
        case 1: {
            panel.setLayout(FormUtils.createFlowLayout(null, true, false));
            panel.add(btnEnabled);

            btnEnabled.addChangeListener(this);
            UIUtils.styleCheckBox(btnEnabled);
            break;
        }
        case 2: {
            panel.setLayout(FormUtils.createFlowLayout(null, true, false));
            panel.add(btnEnabled);
            // The constraint string is interpreted by the layout that createFlowLayout returns.
            panel.add(btnEnableSelected,"gap indent");

            UIUtils.styleCheckBox(btnEnabled);
            UIUtils.styleCheckBox(btnEnableSelected);

            btnEnabled.addChangeListener(this);
            btnEnableSelected.addChangeListener(this);
            break;
        }
        default: {}
        }
    }

    public final JComponent getPanel() {
        return panel;
    }

    /**
     * Relays changes from either check box to this panel's listeners, so clients subscribe once
     * instead of to each box.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    }

    // ------------------------------------------------------------------------------
    // Property Accessors
    // ------------------------------------------------------------------------------

    public final boolean isToolEnabled() {
        return btnEnabled.isSelected();
    }

    public final void setToolEnabled(boolean newEnabled) {
        btnEnabled.setSelected(newEnabled);

        // Fires even when the value is unchanged or no box listener is attached, so the scope box
        // and bound helpers follow an applied configuration.
        fireStateChanged();
    }

    public final boolean isScopeSelected() {
        return btnEnableSelected.isSelected();
    }

    public final void setScopeSelected(boolean newScopeSelected) {
        // Unlike setToolEnabled, this does not notify listeners.
        btnEnableSelected.setSelected(newScopeSelected);
    }

    // ------------------------------------------------------------------------------
    // Listener Code
    // ------------------------------------------------------------------------------

    /**
     * Performs the propagation of change Events.
     */
    private void fireStateChanged() {

        // Manipulate our own state
        btnEnableSelected.setEnabled(btnEnabled.isSelected());

        // The scope box is greyed out while the tool is off, and this happens before listeners
        // run, so they see a consistent state. One event is shared by all listeners, and its
        // source is this panel.
        ChangeEvent event =new ChangeEvent(this);
        // getListeners returns an array, so a listener added during dispatch misses this event.
        for(ChangeListener cl : listeners.getListeners(ChangeListener.class)) {
            cl.stateChanged(event);
        }
    }

    public final synchronized void addStateListener(@NonNull ChangeListener cl) {
        listeners.add(ChangeListener.class, cl);
    }

    // ------------------------------------------------------------------------------
    // Handle Binding
    // ------------------------------------------------------------------------------

    /**
     * Will bind the state of the tool so that it has a defined effect. 
     * 
     * @param helper  the helper to bind to
     */
    public final void bindHelper(BaseTableHelper<?> helper) {

        BaseTableHelper helper1 = helper;
        ToolModePanel panel1 =this;

        // Enabled straight away because binding fires no event; later changes are applied by the
        // listener.
        helper1.setTableEnabled(true);
        panel1.addStateListener(new ToolModeChangeListener(panel1,helper1,true));
    }

    /**
     * We have to perform some form of binding between the state of the tool and
     * fields on the Main UI component that we have been handed. 
     * 
     *  @param c  the component to bind
     */
    public final void bindComponentEnabled(Component c) {

        // Enabled straight away because binding fires no event; later changes are applied by
        // ComponentEnableListener.
        c.setEnabled(true);

        addStateListener(e -> c.setEnabled(computeTableEnabledState()));
    }
    
    /**
     * Returns true whatever the check boxes show; both binding listeners rely on it.
     */
    static boolean computeTableEnabledState() { return true; }
}
