package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.RemoteControlConfiguration;
import com.solsavo.config.RemoteControlUser;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.BeanUtils;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Settings page for the web interface: the enable switch, anonymous access and the
 * username/password table.
 */
public class RemoteControlSettingsPanel extends AbstractImportExportSettingsPanel<RemoteControlConfiguration> {
    private final RemoteControlSettingsPanel$RemoteControlTableModel remoteControlTableModel;
    private final JCheckBox bEnabled = new JCheckBox("Enable web interface");
    private final JCheckBox bAllowAnonymous = new JCheckBox("Allow anonymous access");
    private final BaseTableHelper<RemoteControlUser> tUsers;
    /**
     * One listener instance is shared by both checkboxes.
     */
    private final ActionListener myEnabledActionListener;

    public RemoteControlSettingsPanel() {
        super(Strings_.SETTINGS_WEBINTERFACE_NAME);
        this.myEnabledActionListener = new RemoteControlActionListener(this);
        this.remoteControlTableModel = new RemoteControlSettingsPanel$RemoteControlTableModel(this);
        this.tUsers = new BaseTableHelper<RemoteControlUser>(this.remoteControlTableModel);
        this.tUsers.setColumn(0);
        ((JTable) this.tUsers.getTable()).setShowGrid(true);
        // Runs before the listeners are attached, so the anonymous box starts in step with the
        // enable box.
        this.updateAnonymousAccessEnabled();
        this.bEnabled.addActionListener(this.myEnabledActionListener);
        this.bAllowAnonymous.addActionListener(this.myEnabledActionListener);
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
        // The table rows replace the whole user list in the configuration.
        configuration.setUsers(this.remoteControlTableModel.getRows());
    }

    @Override
    protected void applyConfiguration(@NonNull RemoteControlConfiguration configuration) {
        // Users pass through BeanUtils.cloneAll before they fill the table; the checkboxes are set
        // from the same configuration afterwards.
        this.remoteControlTableModel.setRows(BeanUtils.cloneAll(configuration.getUsers()));
        this.bEnabled.setSelected(configuration.isEnabled());
        this.bAllowAnonymous.setSelected(configuration.isAllowAnonymous());
        this.updateAnonymousAccessEnabled();
    }

    @Override
    protected void configurationUpdated() {
    }

    /**
     * Anonymous access can be toggled only while the interface is enabled. Its ticked state is
     * left as it is, so updateConfiguration still saves it when disabled.
     */
    final void updateAnonymousAccessEnabled() {
        boolean selected = this.bEnabled.isSelected();
        this.bAllowAnonymous.setEnabled(selected);
    }
}
