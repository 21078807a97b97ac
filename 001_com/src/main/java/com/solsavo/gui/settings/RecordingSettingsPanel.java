package com.solsavo.gui.settings;

/**
 * Compound settings panel for recording.
 */
public class RecordingSettingsPanel
{
  final RecordingSettingsPanel$LimitsPanel limitsPanel;
  final RecordingSettingsPanel$ExcludePanel excludePanel;
  final RecordingSettingsPanel$IncludePanel includePanel;
  
  public RecordingSettingsPanel()
  {
    limitsPanel = new RecordingSettingsPanel$LimitsPanel(this);
    excludePanel = new RecordingSettingsPanel$ExcludePanel(this);
    includePanel = new RecordingSettingsPanel$IncludePanel(this);
  }
  
  public final SettingsPanel[] getPanels()
  {
    // Returned order is limits, include, exclude, which differs from the field and construction
    // order.
    return new SettingsPanel[] {
      limitsPanel, includePanel, excludePanel
    };
  }
}
