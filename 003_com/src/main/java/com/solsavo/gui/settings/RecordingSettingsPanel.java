/*
 * Groups three recording sub-panels, each built with this object, and returns them in a new array
 * on each call, in the order limits, include, exclude rather than field order.
 */
package com.solsavo.gui.settings;

public class RecordingSettingsPanel {
    final RecordingSettingsPanel$LimitsPanel limitsPanel = new RecordingSettingsPanel$LimitsPanel(this);
    final RecordingSettingsPanel$ExcludePanel excludePanel = new RecordingSettingsPanel$ExcludePanel(this);
    final RecordingSettingsPanel$IncludePanel includePanel = new RecordingSettingsPanel$IncludePanel(this);

    public final SettingsPanel[] getPanels() {
        return new SettingsPanel[]{ this.limitsPanel, this.includePanel, this.excludePanel };
    }
}
