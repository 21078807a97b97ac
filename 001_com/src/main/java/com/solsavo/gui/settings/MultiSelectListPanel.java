/*
 * Checkbox list of every configuration section exporter, grouped under bold section headings, with
 * a select-all box above. The checkboxes are built once from the exporter registry and start
 * disabled. setOptions then enables and ticks those in a given list and disables and clears the
 * rest. getSelectedOptions returns only boxes that are both enabled and ticked, so options left
 * out of the last setOptions call are never reported. The panel itself stays disabled until
 * setOptions receives a non-empty list.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigSectionExporter;
import com.solsavo.config.export.ConfigurationImportExportSection;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.utils.FormUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

class MultiSelectListPanel extends EnableAwareJPanel
{
    final SelectAllCheckBox selectAll = new SelectAllCheckBox( "Select all", true );
    
    
    MultiSelectListPanel( final String actionName )
    {
        super( FormUtils.createFlowLayout( null, true, true ) );
        
        add( FormUtils.createWideTextArea( "Select the settings to " +actionName+ ":" ) );
        add( selectAll, "gapy u" );
        
        // Two growing columns with wrap, so option checkboxes fill the rows two at a time.
        final JPanel checkPanel = new JPanel( new MigLayout( "wrap,fill,ins u", "[fill,grow][fill,grow]", "[fill,grow]r[fill,grow]" ) );
        ConfigurationImportExportSection section = null;
        for(ConfigSectionExporter exporter : ConfigExporter.getInstance().getOptions())
        {
            // A heading is added whenever the section differs from the previous exporter's, so a
            // section split across the registry order gets a heading for each run.
            if ( ! Objects.equals( exporter.getSection(), section ) )
            {
                section = exporter.getSection();
                final String sectionName = section.getName();
                
                final JLabel sectionLabel = new JLabel( sectionName );
                sectionLabel.setFont( sectionLabel.getFont().deriveFont( Font.BOLD ) );
                // The heading wraps after itself so its options start on a fresh row below it.
                checkPanel.add( sectionLabel, "newline u, wrap" );
            }
            
            final OptionCheckBox checkBox = new OptionCheckBox( exporter );
            checkBox.setEnabled( false );
            
            // Registering ties the box to select-all and sets its tick to select-all's current
            // state.
            selectAll.register( checkBox );
            checkPanel.add( checkBox, "gapx i" );
        }
        add( new JScrollPane( checkPanel ), "push, height 256lp" );
        
        setEnabled( false );
    }
    
    
    public void setOptions( final List<ConfigSectionExporter<?>> options )
    {
        // An empty list disables the whole panel; the loop below still runs and disables every
        // box.
        final boolean hasOptions = ! options.isEmpty();
        this.setEnabled( hasOptions );
        
        selectAll.setSelected( true );
        for ( final OptionCheckBox checkBox : selectAll.getChildren() )
        {
            // Matching uses equals on the exporters. For example, options [A, C] out of A, B and C
            // enable and tick A and C, and disable and clear B.
            if ( options.contains( checkBox.getOption() ) )
            {
                checkBox.setEnabled( true );
                checkBox.setSelected( true );
            }
            else
            {
                checkBox.setEnabled( false );
                checkBox.setSelected( false );
            }
        }
    }
    
    public List<ConfigSectionExporter<?>> getSelectedOptions()
    {
        final List<ConfigSectionExporter<?>> selectedOptions = new ArrayList<>();
        // Reads the children list directly; order follows registration, so results come out in
        // registry order.
        for ( final OptionCheckBox checkBox : selectAll.children )
        {
            if ( checkBox.isEnabled() && checkBox.isSelected() )
                selectedOptions.add( checkBox.getOption() );
        }
        return selectedOptions;
    }
}
