/*
 * Groups the limits, include and exclude sub-panels, each built with this instance as owner, and
 * hands them out in that display order.
 */
package com.solsavo.gui.settings;

public class RecordingSettingsPanel
{

   /**
    * Field initializers run in declaration order, so while limitsPanel is built the other two
    * fields are still null.
    */
   final RecordingSettingsPanel$LimitsPanel    limitsPanel    = new RecordingSettingsPanel$LimitsPanel(this);
   final RecordingSettingsPanel$ExcludePanel   excludePanel   = new RecordingSettingsPanel$ExcludePanel(this);
   final RecordingSettingsPanel$IncludePanel   includePanel   = new RecordingSettingsPanel$IncludePanel(this);


   public final SettingsPanel[] getPanels()
   {
      return new SettingsPanel[]
         {
            this.limitsPanel,
            this.includePanel,
            this.excludePanel
         };
   }
}
