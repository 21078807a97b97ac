package com.solsavo.gui.settings;

import com.solsavo.config.export.ConfigExporter;

import javax.swing.JCheckBox;

import lombok.Getter;

/**
 * Extends a checkbox with a field to store an import/export option object.
 */
class OptionCheckBox extends JCheckBox {

    @Getter
    private final ConfigExporter<?> option;

    /**
     * Starts checked, labelled with the exporter's name, and keeps the exporter for
     * getSelectedOptions.
     */
    OptionCheckBox(ConfigExporter<?> sourceOption) {
        super(sourceOption.getName(), true);
        this.option = sourceOption;
    }
}
