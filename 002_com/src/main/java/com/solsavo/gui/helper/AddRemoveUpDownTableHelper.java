/*
 * Extends the add/remove table helper with up and down arrow buttons and drag-and-drop reordering
 * of rows. buildPanel installs a row transfer handler, lets populatePanel fill the panel, then
 * appends the two arrows. Both the arrows and a drop ask the RemovableTableModel to move rows
 * (shiftRows or moveRows) and then reselect the indices it returns. A selection listener and an
 * enabled-property listener are given the table and both arrows. The static createPanel builds the
 * same panel for a bare table.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RemovableTableModel;
import com.solsavo.gui.lib.table.TableBinding;
import com.solsavo.gui.utils.IconLoader;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import net.miginfocom.swing.MigLayout;

public final class AddRemoveUpDownTableHelper<T>
  extends AddRemoveTableHelper<T>
{
  public AddRemoveUpDownTableHelper(RemovableTableModel<T> model)
  {
    super(model);
  }
  
  @Override
  protected final JPanel createPanel()
  {
    // The instance variant passes on the helper's own table, binding and mode.
    return buildPanel(this.table, this.binding, this.mode);
  }
  
  public static JPanel createPanel(JTable table)
  {
    // A table used without a helper gets no binding and mode 0.
    return buildPanel(table, null, 0);
  }
  
  private static <T> JPanel buildPanel(JTable table, TableBinding<T> binding, int mode)
  {
    configureDragDrop(table);
    // The layout has five columns: two pairs, each joined by a 3lp gap, with push gaps around the
    // middle column. The up and down buttons are added after whatever populatePanel places.
    JPanel panel = populatePanel(new JPanel(new MigLayout("fill,ins 0", "[]3lp[]push[]push[]3lp[]")), table, binding, mode);
    JButton upButton = new JButton();
    IconLoader.setButtonIcon(upButton, "up", "ui");
    upButton.putClientProperty("JButton.buttonType", "gradient");
    JButton downButton = new JButton();
    IconLoader.setButtonIcon(downButton, "down", "ui");
    downButton.putClientProperty("JButton.buttonType", "gradient");
    // Both arrows start disabled until the listeners registered below re-evaluate them.
    upButton.setEnabled(false);
    downButton.setEnabled(false);
    panel.add(upButton, "wmin 27lp");
    panel.add(downButton, "wmin 27lp");
    upButton.addActionListener(new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The model returns the new indices of the moved rows. The selection is cleared and
        // rebuilt one row at a time, so the moved rows stay selected.
        int[] rows = table.getSelectedRows();
        int[] rows2 = ((RemovableTableModel)table.getModel()).shiftRows(rows, -1);
        table.getSelectionModel().clearSelection();
        for (int row : rows2) {
          table.getSelectionModel().addSelectionInterval(row, row);
        }
      }
    });
    downButton.addActionListener(new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Mirrors the up action with an offset of +1.
        int[] rows = table.getSelectedRows();
        int[] rows2 = ((RemovableTableModel)table.getModel()).shiftRows(rows, 1);
        table.getSelectionModel().clearSelection();
        for (int row : rows2) {
          table.getSelectionModel().addSelectionInterval(row, row);
        }
      }
    });
    table.getSelectionModel().addListSelectionListener(new RowSelectionListener(table, upButton, downButton));
    table.addPropertyChangeListener("enabled", new EnabledPropertyListener(table, upButton, downButton));
    return panel;
  }
  
  /**
   * INSERT_ROWS makes a drop target the gap between rows rather than a row itself, and the custom
   * handler performs the move.
   */
  private static void configureDragDrop(JTable table)
  {
    table.setDragEnabled(true);
    table.setDropMode(DropMode.INSERT_ROWS);
    table.setTransferHandler(new TableRowTransferHandler(table));
  }
  
  /**
   * An empty selection disables both arrows. Otherwise up is disabled if any selected row is 0,
   * and down if any is the last row. Example: with 5 rows and selection {0,3}, max is 4, so up is
   * off and down is on.
   */
  private static void updateButtons(JTable table, JButton upButton, JButton downButton)
  {
    int[] selectedRows = table.getSelectedRows();
    if (selectedRows.length == 0)
    {
      upButton.setEnabled(false);
      downButton.setEnabled(false);
    }
    else
    {
      int max = table.getRowCount() - 1;
      boolean up = false;
      boolean down = false;
      // A selection touching the first or last row cannot move further that way
      for (int i : selectedRows)
      {
        if (i == 0) {
          up = true;
        }
        if (i == max) {
          down = true;
        }
      }
      upButton.setEnabled(!up);
      downButton.setEnabled(!down);
    }
  }
  
  /**
   * Moves selected rows within the same table by drag and drop, carrying model row indices and
   * asking the model to move them to the drop point.
   */
  public static class TableRowTransferHandler
    extends TransferHandler
  {
    /**
     * Flavor the dragged rows travel under; canImport accepts drops only when it is offered.
     */
    static final DataFlavor TABLE_ROWS_FLAVOR = new DataFlavor(Integer[].class, "Table rows");
    private final JTable table;
    
    public TableRowTransferHandler(JTable table)
    {
      this.table = table;
    }
    
    @Override
    protected Transferable createTransferable(JComponent c)
    {
      if (c != this.table) {
        return null;
      }
      // The view selection is converted to model indices so that sorting or filtering does not
      // change which rows move.
      int[] rows = Arrays.stream(this.table.getSelectedRows()).map(this.table::convertRowIndexToModel).toArray();
      return new RowTransferable(this, rows);
    }
    
    @Override
    public boolean canImport(TransferHandler.TransferSupport support)
    {
      // Only a real drop onto this same table with row data is accepted. The cursor shows move or
      // no-move to match.
      boolean b = (support.getComponent() == this.table) && (support.isDrop()) && (support.isDataFlavorSupported(TABLE_ROWS_FLAVOR));
      this.table.setCursor(b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
      return b;
    }
    
    @Override
    public int getSourceActions(JComponent c)
    {
      return COPY_OR_MOVE;
    }
    
    @Override
    public boolean importData(TransferHandler.TransferSupport support)
    {
      JTable table = (JTable) support.getComponent();
      JTable.DropLocation dropLocation = (JTable.DropLocation) support.getDropLocation();
      // The drop row is clamped to 0..rowCount, where rowCount means after the last row. Example:
      // in 4 rows, -1 becomes 0 and 7 becomes 4.
      int dropRow = Math.min(Math.max(0, dropLocation.getRow()), this.table.getRowCount());
      table.setCursor(null);
      
      int[] indices;
      try
      {
        Transferable t = support.getTransferable();
        indices = (int[]) t.getTransferData(TABLE_ROWS_FLAVOR);
      }
      catch (UnsupportedFlavorException | IOException ufe)
      {
        return false;
      }
      // A drop after the last view row maps to the model's row count, which means append. Any
      // other drop row is converted to its model index.
      int modelDropRow = dropRow == this.table.getRowCount() ? this.table.getModel().getRowCount() : this.table.convertRowIndexToModel(dropRow);
      int[] rows2 = ((RemovableTableModel) this.table.getModel()).moveRows(indices, modelDropRow);
      this.table.getSelectionModel().clearSelection();
      for (int row : rows2) {
        this.table.getSelectionModel().addSelectionInterval(row, row);
      }
      
      // The model has already moved the rows, so the export side must not remove anything
      return false;
    }
    
    @Override
    protected void exportDone(JComponent c, Transferable t, int action)
    {
      // Resets the cursor after a move or a cancelled drag. A copy leaves it as it is.
      if ((action == TransferHandler.MOVE) || (action == TransferHandler.NONE)) {
        this.table.setCursor(null);
      }
    }
  }
}
