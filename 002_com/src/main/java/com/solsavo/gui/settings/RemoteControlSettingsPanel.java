/*
 * Edits the web-interface settings: an enable checkbox, an anonymous-access checkbox that is
 * usable only while the interface is enabled, and a table of users. applyConfiguration loads the
 * users and both checkbox states from a RemoteControlConfiguration and updateConfiguration writes
 * them back. Both checkboxes share one action listener, and the user table reports its edits to
 * this panel.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.RemoteControlConfiguration;
import com.solsavo.config.RemoteControlUser;
import com.solsavo.gui.helper.RowsTableHelper;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.BeanUtils;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.eclipse.jdt.annotation.NonNull;

public class RemoteControlSettingsPanel extends AbstractImportExportSettingsPanel<RemoteControlConfiguration>
{

   private final RowsTableHelper<RemoteControlUser> usersTable;
   private final RemoteControlSettingsPanel$RemoteControlTableModel remoteControlTableModel;
   private final JCheckBox bEnabled = new JCheckBox( "Enable web interface" );
   private final JCheckBox bAllowAnonymous = new JCheckBox( "Allow anonymous access" );
   private final ActionListener myEnabledActionListener = new RemoteControlActionListener( this );


   public RemoteControlSettingsPanel()
   {
      super( Strings_.SETTINGS_WEBINTERFACE_NAME );

      this.remoteControlTableModel = new RemoteControlSettingsPanel$RemoteControlTableModel( this );
      this.usersTable = new RowsTableHelper<RemoteControlUser>( this.remoteControlTableModel );
      this.usersTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      ((JTable) this.usersTable.getTable()).setShowGrid( true );

      // Runs before the listeners are attached; bEnabled starts unticked, so the anonymous box
      // starts disabled.
      updateAnonymousAccess();
      this.bEnabled.addActionListener( this.myEnabledActionListener );
      this.bAllowAnonymous.addActionListener( this.myEnabledActionListener );

      add( FormUtils.createWideTextArea( "The Web Interface lets you control Charles using your web browser. You can access the Web Interface at http://control.charles/ when Charles is running. You can enable this feature and configure access control below." ) );
      add(this.bEnabled);
      add(this.bAllowAnonymous);

      UIUtils.styleCheckBox( this.bEnabled );
      UIUtils.styleCheckBox( this.bAllowAnonymous );

      this.usersTable.setChangeListener(this);
   }


   /**
    * Only the anonymous box's enabled state changes; its ticked state is kept, so it can stay
    * ticked while greyed out.
    */
   final void updateAnonymousAccess()
   {
      boolean isEnabled = this.bEnabled.isSelected();
      this.bAllowAnonymous.setEnabled( isEnabled );
   }


   @Override
   protected void configurationUpdated()
   {
   }


   @Override
   protected void updateConfiguration(@NonNull RemoteControlConfiguration cfg)
   {
      cfg.setEnabled(this.bEnabled.isSelected());
      // The anonymous flag is stored as shown even when the box is disabled because the interface
      // is off.
      cfg.setAllowAnonymous(this.bAllowAnonymous.isSelected());

      List<RemoteControlUser> users = this.remoteControlTableModel.getRows();
      cfg.setUsers(users);
   }


   @Override
   protected void applyConfiguration(@NonNull RemoteControlConfiguration cfg)
   {
      // The table receives what cloneAll returns rather than the list held by the configuration.
      List<RemoteControlUser> users = BeanUtils.cloneAll(cfg.getUsers());
      this.remoteControlTableModel.setRows(users);
      this.bEnabled.setSelected(cfg.isEnabled());
      this.bAllowAnonymous.setSelected(cfg.isAllowAnonymous());
      // setSelected fires no ActionEvent, so the shared listener does not run here and the
      // anonymous box's enabled state is refreshed directly.
      updateAnonymousAccess();
   }


   @Override
   protected @NonNull RemoteControlConfiguration getConfiguration()
   {
      // Returns the live remote-control settings from the context; newConfiguration below builds a
      // fresh RemoteControlConfiguration instead.
      return ctx.getConfiguration().getRemoteControlConfiguration();
   }


   @Override
   protected @NonNull RemoteControlConfiguration newConfiguration()
   {
      return new RemoteControlConfiguration();
   }
}
