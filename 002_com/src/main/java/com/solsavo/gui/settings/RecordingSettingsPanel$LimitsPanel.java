/*
 * Edits the recording size limit and the request and WebSocket message history limits.
 * internalApplyConfiguration fills the fields and checkboxes from a RecordingConfiguration,
 * preSave checks them, and internalExportToConfiguration writes them back, storing an unticked
 * request limit as 0 and an unticked message limit as -1. The initial flags remember what was
 * applied, so preSave shows its data-loss warning only when a limit is newly switched on.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.Messages;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

class RecordingSettingsPanel$LimitsPanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel
{

   final JCheckBox cbLimit = new JCheckBox( "Limit recording history" );
   /**
    * True when the applied configuration had a request limit above 0; set only in
    * internalApplyConfiguration.
    */
   private boolean initialLimit;
   final JCheckBox cbLimitMessages = new JCheckBox( "Limit WebSocket transaction history" );
   /**
    * True when the applied configuration had a message limit of 0 or more.
    */
   private boolean initialLimitMessages;
   private final JTextField fLimit = new JTextField( 4 );
   final JTextField fMaxTransactions = new JTextField( 4 );
   final JTextField fMaxMessages = new JTextField( 4 );
   final RecordingSettingsPanel owner;


   RecordingSettingsPanel$LimitsPanel( RecordingSettingsPanel recordingSettingsPanel )
   {
      super( recordingSettingsPanel, BundleUtils.getString( Strings_.SETTINGS_RECORDING_LIMITS_NAME ) );
      this.initialLimit = false;
      this.initialLimitMessages = false;
      this.owner = recordingSettingsPanel;
      setHelp( BundleUtils.getString( Strings_.SETTINGS_RECORDING_LIMITS_HELP) );

      this.cbLimit.addItemListener( new MaxTransactionsToggleListener( this ) );
      // Enablement is synced with the checkboxes once here; both boxes start unticked, so both
      // fields start disabled.
      this.fMaxTransactions.setEnabled( this.cbLimit.isSelected() );
      this.cbLimitMessages.addItemListener( new MaxMessagesEnabledListener( this ) );
      this.fMaxMessages.setEnabled( this.cbLimitMessages.isSelected() );

      // Two columns, label then a growing field; wrap ends each row after two cells, and each
      // checkbox spans a row of its own.
      JPanel panel2 = new JPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));
      panel2.add( new JLabel( "Recording size limit (MB):" ) );
      panel2.add( this.fLimit );
      panel2.add( this.cbLimit, "span,align left" );
      panel2.add( new EnableAwareJLabel( "Max requests:", this.fMaxTransactions ) );
      panel2.add( this.fMaxTransactions );
      panel2.add( this.cbLimitMessages, "span,align left" );
      panel2.add( new EnableAwareJLabel( "Max messages:", this.fMaxMessages ) );
      panel2.add( this.fMaxMessages );
      add( panel2, "pushy 0" );

      UIUtils.styleTextField( this.fLimit );
      UIUtils.styleCheckBox( this.cbLimit );
      UIUtils.styleTextField( this.fMaxTransactions );
      UIUtils.styleCheckBox( this.cbLimitMessages );
      UIUtils.styleTextField( this.fMaxMessages );
   }


   @Override
   public boolean preSave() throws SettingsException
   {
      if ( this.cbLimit.isSelected() )
      {
         // An empty field is rejected before parsing with the same message as a value of 0 or
         // less; for example "0" and "-5" fail while "500" passes.
         if ( this.fMaxTransactions.getText().length() <= 0 )
         {
            throw new SettingsException( "Max Requests", "Value must be greater than 0." );
         }

         if ( prefToInt( "Max Requests", this.fMaxTransactions.getText() ) <= 0 )
         {
            throw new SettingsException( "Max Requests", "Value must be greater than 0." );
         }

         // The warning shows only when the limit was off in the applied configuration and the tool
         // setting "recording.limit.transactions" is false; the dialog's result is not checked, so
         // preSave carries on either way.
         if ( !this.initialLimit && !CharlesContext.getInstance().getConfiguration().getToolSettings().getBoolean("recording.limit.transactions") )
         {
            ExtendedJOptionPane.showOptionDialog(this, "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", 1, new RecordingLimitListener(this));
         }
      }

      // The size-limit text goes through prefToInt under the label "Recording Size Limit" whether
      // or not either box is ticked.
      prefToInt( "Recording Size Limit", this.fLimit.getText() );

      if ( this.cbLimitMessages.isSelected() )
      {
         if ( this.fMaxMessages.getText().length() <= 0 )
         {
            throw new SettingsException( "Max WebSocket Messages", "Value must be greater than or equal to 0." );
         }

         // Unlike the request limit, 0 is accepted here, because -1 rather than 0 marks "no
         // message limit" in the configuration.
         if ( prefToInt( "Max WebSocket Messages", this.fMaxMessages.getText() ) < 0 )
         {
            throw new SettingsException( "Max WebSocket Messages", "Value must be greater than or equal to 0." );
         }

         if ( !this.initialLimitMessages && !CharlesContext.getInstance().getConfiguration().getToolSettings().getBoolean("recording.limit.messages") )
         {
            ExtendedJOptionPane.showOptionDialog(this, "A WebSocket transaction limit means that old WebSocket messages will automatically be cleared from the transaction when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", 1, new SaveMessageLimitListener(this));
         }
      }
      // Reaching here means every check passed; failures leave through SettingsException instead.
      return true;
   }


   protected void internalExportToConfiguration( @NonNull RecordingConfiguration cfg )
   {
      cfg.setSizeLimit( prefToIntSafe( this.fLimit.getText() ) );

      // 0 transactions means no transaction limit
      if ( this.cbLimit.isSelected() && this.fMaxTransactions.getText().length() > 0 )
      {
         cfg.setMaxTransactions( prefToIntSafe( this.fMaxTransactions.getText() ) );
      }
      else
      {
         // An unticked box or an empty field both store 0, which internalApplyConfiguration reads
         // back as unticked.
         cfg.setMaxTransactions( 0 );
      }

      // -1 messages means no WebSocket message limit
      if ( this.cbLimitMessages.isSelected() && this.fMaxMessages.getText().length() > 0 )
      {
         cfg.setMaxMessages( prefToIntSafe( this.fMaxMessages.getText() ) );
      }
      else
      {
         // Likewise -1 is read back as unticked, while a ticked box holding "0" is stored as 0 and
         // comes back ticked.
         cfg.setMaxMessages( -1 );
      }
   }


   protected void internalApplyConfiguration( @NonNull RecordingConfiguration cfg )
   {
      // Example: a stored -1 leaves the box unticked and the field empty, while a stored 0 ticks
      // it and shows "0".
      this.initialLimitMessages = cfg.getMaxMessages() >= 0;
      this.cbLimitMessages.setSelected( this.initialLimitMessages );
      this.fMaxMessages.setText( this.initialLimitMessages ? String.valueOf( cfg.getMaxMessages() ) : "" );
      this.fLimit.setText( String.valueOf( cfg.getSizeLimit() ) );
      // Requests use a stricter test: a stored 0 means no limit, so only values above 0 tick the
      // box.
      this.initialLimit = cfg.getMaxTransactions() > 0;
      this.cbLimit.setSelected( this.initialLimit );
      this.fMaxTransactions.setText( this.initialLimit ? String.valueOf( cfg.getMaxTransactions() ) : "" );
   }
}
