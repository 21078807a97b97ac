/*
 * Editable Set-Cookie viewer. It gives the tree table a centred text editor for cookie names and a
 * composite editor for other cells. On apply it replaces the side's Set-Cookie headers with the
 * cookies from the tree model. applyEdits commits any open edit first. Then, only when the editor
 * state is enabled and the side has fields, it removes the Set-Cookie field and adds one header
 * per cookie in model order.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.state.SetCookieTransactionEditor;
import com.solsavo.gui.transaction.viewers.gen.SetCookieViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.eclipse.jdt.annotation.NonNull;

public final class SetCookieEditor extends SetCookieViewer
{
    @Override
    protected final boolean applyEdits(boolean silent, @NonNull TransactionViewer2 e) {
        SetCookieTransactionEditor state;
        JTreeTable table;
        // Committing the cell edit first makes sure a value still being typed is in the model.
        TableUtils.stopEditingRecursively((Container) (table = (state = (SetCookieTransactionEditor) e).getComponent()));
        // A disabled state leaves the headers untouched but still reports success.
        if (state.isEnabled()) {
            SetCookieTreeModel model = (SetCookieTreeModel) table.getModel();
            TransactionSide side;
            Fields fields;
            if ((fields = state.getTransaction().getFields(side = state.getSide())) != null) {
                if (!(fields instanceof HttpFields)) {
                    throw new IllegalStateException("SetCookieEditor only supports HttpFields");
                }
                // Clearing first means that two cookies in the model are written as two fresh
                // Set-Cookie headers instead of being added after the old ones.
                fields.removeField("Set-Cookie");
                for (final SetCookie cookie : model.getCookies()) {
                    fields.addField("Set-Cookie", SetCookie.toHeaderValue(cookie));
                }
            }
        }
        return true;
    }

    @Override
    protected final TreeTableModel createTreeModel(List list) {
        // The tree model built here is the one applyEdits casts back to read the cookies.
        return new SetCookieTreeModel(this, list);
    }

    @Override
    protected final void configureTable(JTreeTable table) {
        JTextField field;
        (field = new JTextField()).setBorder(new LineBorder(Color.black));
        // Alignment 0 is SwingConstants.CENTER, so names are centred while they are edited.
        field.setHorizontalAlignment(0);
        UIUtils.styleTextField(field);
        field.setOpaque(true);
        // The name column reports TreeTableModel as its column class, so this text editor serves
        // names and the value column uses the composite editor.
        table.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(field));
        table.setDefaultEditor(Object.class, new CompositeCellEditor());
        table.addMouseListener(new CookieTreeMouseListener(this, table));
        TableUtils.applyTableStyle(table);
        TableUtils.stopEditingRecursively(table);
    }
}
