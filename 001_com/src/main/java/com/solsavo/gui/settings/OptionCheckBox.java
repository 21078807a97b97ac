/*
 * A checkbox labelled with a section exporter's name and starting ticked. It carries that
 * exporter, read through the Lombok getter, so a tick can be mapped back to its option.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.export.ConfigSectionExporter;

import javax.swing.JCheckBox;

import lombok.Getter;

@Getter
class OptionCheckBox extends JCheckBox
{
    private final ConfigSectionExporter<?> option;
    
    OptionCheckBox( final ConfigSectionExporter<?> option )
    {
        super( option.getName(), true );
        this.option = option;
    }
}
