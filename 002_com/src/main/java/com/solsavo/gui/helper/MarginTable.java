/*
 * Table with margins that sizes its columns to their content on the first layout only. Its header
 * is non-opaque and uses the shared header renderer. It keeps the add/remove helper that created
 * it, which must be non-null.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.CharlesDefaultTableHeaderCellRenderer;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.violetlib.vaquaclient.JTableWithMargins;

public class MarginTable
  extends JTableWithMargins
{
  final AddRemoveTableHelper<?> owner;
  
  MarginTable(AddRemoveTableHelper owner, TableModel dm)
  {
    super(dm);
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  @Override
  public void doLayout()
  {
    // Fit the columns once, on the first layout
    if (!this.resizedToFit)
    {
      this.resizedToFit = true;
      TableUtils.autoSizeColumns(this);
    }
    super.doLayout();
  }
  
  @Override
  protected JTableHeader createDefaultTableHeader()
  {
    JTableHeader header = super.createDefaultTableHeader();
    header.setOpaque(false);
    header.setDefaultRenderer(CharlesDefaultTableHeaderCellRenderer.RENDERER);
    return header;
  }
  

  /**
   * Starts false and is flipped once, in the first doLayout.
   */
  private boolean resizedToFit;
}
