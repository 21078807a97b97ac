/*
 * Settings panel for the browser-based web interface, with two check boxes for enabling it and
 * allowing anonymous access, plus an editable table of users. applyConfiguration copies a stored
 * configuration into the widgets, and updateConfiguration writes the widgets back into a given
 * configuration. getConfiguration and newConfiguration supply the stored object and a blank one to
 * the base class. The allow-anonymous box can only be clicked while the enable box is ticked.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.RemoteControlConfiguration;
import com.solsavo.config.RemoteControlUser;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.BeanUtils;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class RemoteControlSettingsPanel extends AbstractImportExportSettingsPanel<RemoteControlConfiguration> {
    private final RemoteControlTableModel remoteControlTableModel;
    private final JCheckBox bEnabled = new JCheckBox("Enable web interface");
    private final JCheckBox bAllowAnonymous = new JCheckBox("Allow anonymous access");
    private final BaseTableHelper<RemoteControlUser> tUsers;
    private final ActionListener myEnabledActionListener;

    public RemoteControlSettingsPanel() {
        super(Strings_.SETTINGS_WEBINTERFACE_NAME);
        this.myEnabledActionListener = new RemoteControlActionListener(this);
        this.remoteControlTableModel = new RemoteControlTableModel(this);
        this.tUsers = new BaseTableHelper<RemoteControlUser>(this.remoteControlTableModel);
        this.tUsers.setColumn(0);
        ((JTable) this.tUsers.getTable()).setShowGrid(true);
        // Both boxes start unticked, so this first call leaves allow-anonymous disabled until a
        // configuration is applied.
        this.updateAnonymousAccessEnabled();
        // The same listener is registered on both boxes, so a click on either one reaches it.
        this.bEnabled.addActionListener(this.myEnabledActionListener);
        this.bAllowAnonymous.addActionListener(this.myEnabledActionListener);
        // The add calls set the display order of the text and the two boxes; attachTo runs after
        // them.
        this.add(FormUtils.createWideTextArea("The Web Interface lets you control Charles using your web browser. You can access the Web Interface at http://control.charles/ when Charles is running. You can enable this feature and configure access control below."));
        this.add(this.bEnabled);
        this.add(this.bAllowAnonymous);
        UIUtils.styleCheckBox(this.bEnabled);
        UIUtils.styleCheckBox(this.bAllowAnonymous);
        this.tUsers.attachTo(this);
    }

    @Override
    protected @NonNull RemoteControlConfiguration getConfiguration() {
        return ctx.getConfiguration().getRemoteControlConfiguration();
    }

    @Override
    protected @NonNull RemoteControlConfiguration newConfiguration() {
        return new RemoteControlConfiguration();
    }

    @Override
    protected void updateConfiguration(@NonNull RemoteControlConfiguration configuration) {
        configuration.setEnabled(this.bEnabled.isSelected());
        configuration.setAllowAnonymous(this.bAllowAnonymous.isSelected());
        // Users are taken from the table model's getRows, so the rows as added or edited in the
        // table are what gets stored.
        configuration.setUsers(this.remoteControlTableModel.getRows());
    }

    @Override
    protected void applyConfiguration(@NonNull RemoteControlConfiguration configuration) {
        // The table is filled from BeanUtils.cloneAll of the stored users rather than from the
        // stored list itself, so table edits act on that result until updateConfiguration runs.
        this.remoteControlTableModel.setRows(BeanUtils.cloneAll(configuration.getUsers()));
        this.bEnabled.setSelected(configuration.isEnabled());
        this.bAllowAnonymous.setSelected(configuration.isAllowAnonymous());
        // This call is needed after setSelected, which does not fire an ActionEvent, so the
        // listener would not refresh the allow-anonymous state by itself.
        this.updateAnonymousAccessEnabled();
    }

    @Override
    protected void configurationUpdated() {
    }

    /**
     * This only toggles whether allow-anonymous can be clicked; its ticked state is kept, and
     * updateConfiguration still saves it while the interface is disabled.
     */
    final void updateAnonymousAccessEnabled() {
        boolean selected = this.bEnabled.isSelected();
        this.bAllowAnonymous.setEnabled(selected);
    }

    /**
     * Two-column username and password model backing tUsers; it keeps a reference to the owning
     * panel.
     */
    static class RemoteControlTableModel extends AbstractRowsTableModel<RemoteControlUser>
    {

        final RemoteControlSettingsPanel owner;


        RemoteControlTableModel( RemoteControlSettingsPanel remoteControlSettingsPanel )
        {
            this.owner = remoteControlSettingsPanel;
        }


        @Override
        public int getColumnCount()
        {
            return 2;
        }


        @Override
        public Object getValueAt(int row, int col)
        {
            // The row index goes to rows.get as given, and a null entry yields null for every
            // column.
            RemoteControlUser user = this.rows.get(row);
            if (user == null)
            {
                return null;
            }
            switch (col)
            {
                case 0:
                {
                    return user.getUsername();
                }
                case 1:
                {
                    return user.getPassword();
                }
            }
            return null;
        }


        @Override
        public boolean isCellEditable(int row, int col)
        {
            switch (col)
            {
                case 0:
                {
                    return true;
                }
                case 1:
                {
                    return true;
                }
            }
            return false;
        }


        @Override
        public void setValueAt(Object aValue, int row, int col)
        {
            // Out-of-range rows and null entries are skipped silently, leaving the dirty flag
            // unchanged.
            if (row >= this.rows.size())
            {
                return;
            }
            RemoteControlUser user = this.rows.get(row);
            if (user == null)
            {
                return;
            }
            // Only columns 0 and 1 are written; the value is cast to String, matching
            // getColumnClass, and setDirty marks the change.
            switch (col)
            {
                case 0:
                {
                    user.setUsername((String)aValue);
                    setDirty();
                    return;
                }
                case 1:
                {
                    user.setPassword((String)aValue);
                    setDirty();
                    return;
                }
            }
        }


        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return String.class;
        }


        @Override
        public String getColumnName(int columnIndex)
        {
            switch (columnIndex)
            {
                case 0:
                {
                    return "Username";
                }
                case 1:
                {
                    return "Password";
                }
            }
            return null;
        }


        @Override
        public RemoteControlUser newRow()
        {
            // Rows added through the table start as a blank RemoteControlUser.
            return new RemoteControlUser();
        }
    }
}
