/*
 * Combo editor for the search box. It supplies a 20-column text field, and when handed a saved
 * FindDescription it displays only that entry's search text instead of the object's toString form.
 */
package com.solsavo.gui.find;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

final class SearchComboEditor extends BasicComboBoxEditor
{
    private AdvancedFindDialog dialog;

    SearchComboEditor(AdvancedFindDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final JTextField createEditorComponent()
    {
        JTextField ed = new JTextField(20);
        return ed;
    }

    @Override
    public final Object getItem()
    {
        return super.getItem();
    }

    @Override
    public final void setItem(Object anObject)
    {
        if (anObject instanceof FindDescription) {
            super.setItem(((FindDescription) anObject).getSearchText());
        } else {
            super.setItem(anObject);
        }
    }
}
