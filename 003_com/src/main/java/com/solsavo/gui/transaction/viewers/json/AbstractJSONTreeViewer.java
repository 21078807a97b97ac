/*
 * Turns JSON or JSONP text into an editable tree table view. createContent parses the text with
 * unwrapJsonp and wraps the result in a JsonTreeTableModel. It passes that model to
 * createTreeTable for display setup, then packages the table with the transaction and side in a
 * TreeTableViewer. Any exception on that path is rethrown as a TransactionViewerException.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.ConsumerMouseListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionSide;

import java.awt.Component;
import java.util.EnumSet;
import java.util.EventObject;

import javax.swing.JTextField;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONObject;

public abstract class AbstractJSONTreeViewer extends JsonContentViewer<@NonNull TreeTableViewer>
{
	public AbstractJSONTreeViewer()
	{
		super(TreeTableViewer.class);
	}

	@SneakyThrows
    protected TreeTableViewer createContent(@NonNull RecordedTransaction request, @NonNull TransactionSide side, String content)
	{
		try
		{
			Object root = unwrapJsonp(content);
			JTreeTable vjtt = createTreeTable(new JsonTreeTableModel(root));
			vjtt.addMouseListener(new ConsumerMouseListener(this::onMouseClicked));
			return new TreeTableViewer(request, side, vjtt);
		}
		catch(Exception ex)
		{
			throw new TransactionViewerException(ex);
		}
	}

	protected final JTreeTable createTreeTable(JsonTreeTableModel model)
	{
		JTreeTable jtt = new JTreeTable(model) {
			@Override
            public void doLayout()
			{
				// Column sizing runs before each layout pass, so it is redone whenever the table
				// lays out again.
				TableUtils.autoSizeColumns(this);
				super.doLayout();
			}
			@Override
            public boolean editCellAt(int row, int column, EventObject e)
			{
				if (super.editCellAt(row, column, e))
				{
					Component c = getEditorComponent();
					if(c != null)
					{
						c.requestFocusInWindow();
						if(c instanceof JTextField)
						{
							// place the caret inside the closing quote of a quoted value
							String s;
							// For the text "abc" wrapped in quotes (length 5) the caret lands at
							// 4, just before the final quote. The length check keeps a lone quote
							// character from counting as a quoted value.
							if((s = ((JTextField)c).getText()).length() > 1 && s.charAt( 0 ) == '"' && s.charAt(s.length() -1) == '"')
								((JTextField)c).setCaretPosition(s.length() -1);
						}
					}
					return true;
				}
				return false;
			}
        };
		// The root node is hidden, so the top-level keys or elements appear as the first rows,
		// each with its own expand handle.
		jtt.getTree().setRootVisible( false );
    	jtt.getTree().setShowsRootHandles( true );
    	jtt.getTree().addTreeExpansionListener( new SingleChildExpander() );
    	jtt.getTree().setCellRenderer( new JSONTreeCellRenderer() );

    	TableUtils.applyTableStyle( jtt, EnumSet.noneOf(TableUtils.TableOptions.class) );

    	Object root;
		// A root object with zero or one key is expanded up front. Counting down matters:
		// expanding row i inserts rows only after i, so the indexes still to visit stay valid, and
		// rows revealed during the loop are not visited by it.
		if ( (root = model.getRoot()) instanceof JSONObject && ((JSONObject) root).length() < 2) {
			int i = jtt.getTree().getRowCount() -1;
			for ( ; i >= 0; --i)
    			jtt.getTree().expandRow( i );
    	}

    	return jtt;
	}

}
