/*
 * Settings page for the web interface: an enable checkbox, an allow-anonymous checkbox and a table
 * of users. Loading passes the configuration's users through BeanUtils.cloneAll into the table
 * model and sets both boxes; saving writes the box states and the model's row list back.
 * createFileChooser keeps the anonymous box enabled only while the enable box is checked, and runs
 * after each load.
 */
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

public class RemoteControlSettingsPanel extends AbstractImportExportSettingsPanel<RemoteControlConfiguration>
{
  private final RemoteControlSettingsPanel$RemoteControlTableModel remoteControlTableModel;
  private final JCheckBox bEnabled = new JCheckBox("Enable web interface"); //$NON-NLS-1$
  private final JCheckBox bAllowAnonymous = new JCheckBox("Allow anonymous access");
  private final BaseTableHelper<RemoteControlUser> tUsers;
  
  public RemoteControlSettingsPanel()
  {
    super(Strings_.SETTINGS_WEBINTERFACE_NAME);
    this.remoteControlTableModel = new RemoteControlSettingsPanel$RemoteControlTableModel(this);
    this.tUsers = new BaseTableHelper<RemoteControlUser>(remoteControlTableModel);
    tUsers.setColumn(0);
    ((JTable) tUsers.getTable()).setShowGrid(true);
    // Field initializers, myEnabledActionListener below included, run before this body, so the
    // listener already exists for the next line; this call greys out the anonymous box because the
    // enable box starts unchecked.
    createFileChooser();
    bEnabled.addActionListener(myEnabledActionListener);
    bAllowAnonymous.addActionListener(myEnabledActionListener);
    add(FormUtils.createWideTextArea("The Web Interface lets you control Charles using your web browser. You can access the Web Interface at http://control.charles/ when Charles is running. You can enable this feature and configure access control below."));
    add(bEnabled);
    add(bAllowAnonymous);
    UIUtils.styleCheckBox(bEnabled);
    UIUtils.styleCheckBox(bAllowAnonymous);
    // The page is registered to hear row changes from the user table.
    tUsers.setRowListener(this);
  }
  
  private final ActionListener myEnabledActionListener = new RemoteControlActionListener(this);
  
  // Anonymous access can only be changed while the web interface is enabled
  final void createFileChooser()
  {
    boolean enabled = bEnabled.isSelected();
    bAllowAnonymous.setEnabled(enabled);
  }
  
  @Override
  protected @NonNull RemoteControlConfiguration getConfiguration()
  {
    return ctx.getConfiguration().getRemoteControlConfiguration();
  }
  
  @Override
  protected @NonNull RemoteControlConfiguration newConfiguration()
  {
    return new RemoteControlConfiguration();
  }
  
  @Override
  protected void updateConfiguration(@NonNull RemoteControlConfiguration u)
  {
    u.setEnabled(bEnabled.isSelected());
    u.setAllowAnonymous(bAllowAnonymous.isSelected());

    // Stores the list getRows returns, not a new list made here.
    u.setUsers(remoteControlTableModel.getRows());
  }
  
  @Override
  protected void applyConfiguration(@NonNull RemoteControlConfiguration u)
  {
    remoteControlTableModel.setRows(BeanUtils.cloneAll(u.getUsers()));

    bEnabled.setSelected(u.isEnabled());
    bAllowAnonymous.setSelected(u.isAllowAnonymous());
    // setSelected fires no action event, so the shared listener does not run during a load; this
    // call re-syncs the anonymous box, so enabled false with anonymous true leaves it checked but
    // greyed.
    createFileChooser();
  }

  @Override
  protected void configurationUpdated() { }
}
