/*
 * Editable variant of the cookie viewer. It installs an editable table model and its own popup
 * listener, and on apply it rebuilds the cookie header of the transaction side from the table
 * rows. applyEdits commits any open cell edit and reads the model's cookie list. It turns each
 * cookie into a name/value parameter in table order and passes the formatted list to the side's
 * fields.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.state.BaseEditorState;
import com.solsavo.gui.transaction.state.BaseTransactionEditor;
import com.solsavo.gui.transaction.viewers.gen.CookieViewer;
import com.solsavo.gui.transaction.viewers.gen.CookieViewer$CookieTableModel;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.CookieParameter;
import com.xk72.proxy.lib.cookies.CookieParameterList;

import java.awt.Container;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public final class CookieEditor extends CookieViewer
{
    @Override
    protected final boolean applyEdits(boolean silent, @NonNull TransactionViewer2 e) {
        BaseEditorState state = (BaseEditorState)e;
        BaseTransactionEditor editor = state;
        JTable table;
        // Committing the pending cell edit first makes sure a value still being typed is included.
        TableUtils.stopEditingRecursively((Container) (table = (JTable) state.getComponent()));
        TransactionSide side;
        final Fields fields;
        // When the side has no fields nothing is written, and the method still reports success.
        if ((fields = editor.getTransaction().getFields(side = editor.getSide())) != null) {
            if (!(fields instanceof HttpFields)) {
                throw new IllegalStateException("CookieEditor only supports HttpFields");
            }
            // This cast holds only for the editable model returned by createTableModel.
            final List<Cookie> cookies = ((CookieEditor$EditableCookieTableModel) table.getModel()).getCookies();
            final CookieParameterList cookieHeader = new CookieParameterList();
            // Only name and value are carried over, in row order, so rows a then b give a list
            // with a first.
            for (final Cookie cookie : cookies) {
                cookieHeader.add(new CookieParameter(cookie.getName(), cookie.getValue()));
            }
            final String newCookie = CookieParameterList.format(cookieHeader);
            fields.setCookies(newCookie);
        }
        return true;
    }

    /**
     * Left empty so outside mouse listeners are not attached; the table gets its own popup
     * listener in configureTable instead.
     */
    @Override
    public final void addListener(@NonNull MouseListener listener) {
    }

    @Override
    protected final void configureTable(JTable table) {
        table.addMouseListener(new TablePopupListener(this, table));
        TableUtils.applyTableStyle(table);
        TableUtils.stopEditingRecursively(table);
    }

    @Override
    protected final CookieViewer$CookieTableModel createTableModel(List<Cookie> list) {
        // Returning the editable model here is what lets applyEdits cast the table's model and
        // lets rows be edited.
        return new CookieEditor$EditableCookieTableModel(list);
    }
}
