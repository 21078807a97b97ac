/*
 * Shows the body of one transaction side as an AMF tree table. createView parses the raw body with
 * parseAmf, builds an AMFTreeModel rooted at the message or at a labelled node around any other
 * value, and wraps the configured table in a ComponentViewer. configureTable holds the setup
 * shared with the compare viewer: expansion behaviour, the mouse listener, the cell renderer and
 * the table style.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ValueNode;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AMFParser;
import com.elnera.AmfMessage;
import com.elnera.NotAMFException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.jdt.annotation.NonNull;

public class AmfMessageViewer extends AbstractAMFViewer<ComponentViewer>
{

    public AmfMessageViewer()
    {
        super(ComponentViewer.class);
    }
    
    @Override
    public final String getName()
    {
        return "AMF";
    }
    
    /**
     * Parse failures become viewer exceptions: data that is not AMF gets a fixed message and other
     * I/O errors keep their cause; a missing body yields null instead of a view.
     */
    protected ComponentViewer createBodyView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException
    {
        Object root = null;
        try
        {
            root = parseAmf(transaction, side);
        }
        catch (NotAMFException nafe)
        {
            throw new TransactionViewerException("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.");
        }
        catch (IOException ioe)
        {
            throw new TransactionViewerException("Failed to parse AMF: " + ioe.getMessage(), ioe);
        }
        
        if (root != null)
        {
            // A message is used as the root directly, so its Header and Body nodes sit at the top
            // level.
            if (root instanceof AmfMessage)
            {
                AMFTreeModel treeTableModel = new AMFTreeModel((AmfMessage)root);
                JTreeTable treeTable = new JTreeTable(treeTableModel) {
                    @Override
                    public void doLayout() {
                        TableUtils.autoSizeColumns(this);
                        super.doLayout();
                    }
                };
                configureTable(treeTable, treeTableModel, transaction);
                for (int i = treeTable.getTree().getRowCount() - 1; i >= 3; i--)
                {
                    // Expand the lower rows, working upwards
                    treeTable.getTree().expandRow(i);
                    treeTable.getTree().expandRow(i + 3);
                }
                return new ComponentViewer(transaction, side, treeTable);
            }
            else
            {
                // Any other parsed value is wrapped in a node labelled AMF Object so the root has
                // a label.
                AMFTreeModel treeTableModel = new AMFTreeModel(new ValueNode("AMF Object", root));
                JTreeTable treeTable = new JTreeTable(treeTableModel) {
                    @Override
                    public void doLayout() {
                        TableUtils.autoSizeColumns(this);
                        super.doLayout();
                    }
                };
                configureTable(treeTable, treeTableModel, transaction);
                return new ComponentViewer(transaction, side, treeTable);
            }
        }
        return null;
    }
    
    /**
     * Tries the primary parse and then the alternate one; if both reject the data, the exception
     * from the primary parse is thrown, not the second one.
     */
    protected static Object parseAmf(TransactionRecord transaction, @NonNull TransactionSide side) throws IOException
    {
        byte[] bInput = getRawBody(transaction, side);
        if (bInput != null)
        {
            AMFParser parser = new AMFParser();
            try
            {
                // try the primary parse first
                return parser.parse(bInput);
            }
            catch (NotAMFException e)
            {
                try
                {
                    // try alternative way...
                    return parser.parseAlternate(bInput);
                }
                catch (NotAMFException e2) { } // throw the original exception if this also fails
                throw e;
            }
        }
        // Returns null when the transaction side has no raw body.
        return null;
    }
    
    protected static void configureTable(JTreeTable treeTable, AMFTreeModel amfTreeModel, TransactionRecord recordedTransaction)
    {
        // The expander listener is added before row 2 is expanded, so that expansion already goes
        // through it.
        treeTable.getTree().addTreeExpansionListener(new SingleChildExpander());
        treeTable.getTree().expandRow(2);
        
        // The listener gets this same model, so reference double-clicks search the tree that is
        // displayed.
        treeTable.addMouseListener(new AMFTableMouseListener(amfTreeModel, recordedTransaction));
        treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        
        TableUtils.applyTableStyle(treeTable, EnumSet.noneOf(TableOptions.class));
    }
    
    /**
     * Delegates to createBodyView, so a subclass that overrides it changes the view built here.
     */
    @Override
    protected TransactionViewer2 createView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException
    {
        return createBodyView(transaction, side);
    }
}
