/*
 * Select-all checkbox that keeps the list of option boxes it governs. Each registered option
 * starts with select-all's tick and gets a dirty listener. isDirty reports whether any child
 * differs from select-all. setDirty and setClean switch the box between its normal look and an
 * italic, half-transparent one, saving and restoring the original font and colour.
 */
package com.solsavo.gui.settings;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import lombok.Getter;

class SelectAllCheckBox extends JCheckBox
{
    /**
     * Guards the look switch so the saved font and colour are taken only from the normal state.
     */
    private boolean dirty = false;
    
    private Font font;
    private Color color;
    
    @Getter
    final List<OptionCheckBox> children = new ArrayList<>();
    
    
    SelectAllCheckBox( final String label, final boolean selected )
    {
        super( label, selected );
        
        addItemListener( new SelectAllItemListener( this ) );
    }
    
    public void register( final OptionCheckBox option )
    {
        children.add( option );
        option.setSelected( isSelected() );
        option.addItemListener( new SelectAllDirtyListener( this ) );
    }
    
    
    protected boolean isDirty()
    {
        // For example, select-all ticked with children [ticked, clear] is dirty, while all ticked
        // or no children at all is clean.
        final boolean state = isSelected();
        for ( final OptionCheckBox child : children )
        {
            if ( child.isSelected() != state )
                return true;
        }
        return false;
    }
    
    protected void setDirty()
    {
        if ( ! dirty )
        {
            dirty = true;
            
            font = getFont();
            setFont( font.deriveFont( Font.ITALIC ) );
            
            color = getForeground();
            // Halves alpha with integer division, e.g. 255 becomes 127.
            setForeground( new Color( color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 2 ) );
        }
    }
    
    protected void setClean()
    {
        if ( dirty )
        {
            dirty = false;
            
            setFont( font );
            setForeground( color );
        }
    }
}
