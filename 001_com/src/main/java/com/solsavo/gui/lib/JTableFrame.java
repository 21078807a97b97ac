/*
 * Savable desktop panel that shows a table built by the subclass inside a transparent scroll pane,
 * and closes itself through its close action.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class JTableFrame extends SavableJPanel {

  /**
   * makeTable runs during this class's field initialisation, before any subclass fields are
   * initialised, so it must not rely on them.
   */
  protected JTable table = this.makeTable();

  public JTableFrame(String title) {
    super(title);

    JScrollPane propertiesScrollPane = new JScrollPane(this.table);
    UIUtils.makeScrollPaneTransparent(propertiesScrollPane);
    this.add(propertiesScrollPane, BorderLayout.CENTER);

    this.setCloseAction(new AbstractAction("Close " + title) {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        try {
          // A veto from a close prompt leaves the panel open and is ignored here.
          JTableFrame.this.setClosed(true);
        } catch (PropertyVetoException ignore) {
        }
      }
    });
  }

  protected abstract JTable makeTable();

  @Override
  public Component getInitialFocusComponent() {
    return this.table;
  }

  @Override
  protected void saveToFile(File file) {

  }
}
