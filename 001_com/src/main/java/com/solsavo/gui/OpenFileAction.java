/*
 * Swing action that lets the user choose one or more files and hands the selection to the file
 * manager's qpgr method to be opened. It builds a combined filter from the qpgr() result of each
 * of the file manager's ten filters. It offers that combined filter and the ten individual
 * filters, and preselects the combined one. A failure is printed to standard error and shown in an
 * error dialog that adds a could-not-open prefix to the exception text.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class OpenFileAction extends CharlesAction {
  final CharlesGUIFileManager fileManager;

  OpenFileAction(final CharlesGUIFileManager fileManager, final Strings_ name, final Strings_ description) {
    super(name, description);

    this.fileManager = fileManager;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final JFileChooser fileChooser = com.solsavo.gui.utils.Szti.qpgr();
    final com.solsavo.lib.QrVK filter;
    (filter = new com.solsavo.lib.QrVK()).qpgr(fileManager.qpgr.qpgr());
    filter.qpgr(fileManager.XebF.qpgr());
    filter.qpgr(fileManager.xove.qpgr());
    filter.qpgr(fileManager.yNlW.qpgr());
    filter.qpgr(fileManager.WjlP.qpgr());
    filter.qpgr(fileManager.OPmR.qpgr());
    filter.qpgr(fileManager.wsbm.qpgr());
    filter.qpgr(fileManager.LzfQ.qpgr());
    filter.qpgr(fileManager.bbjw.qpgr());
    filter.qpgr(fileManager.VJlY.qpgr());
    filter.XebF("All Available");
    filter.XebF();

    fileChooser.addChoosableFileFilter(filter);
    fileChooser.addChoosableFileFilter(fileManager.qpgr);
    fileChooser.addChoosableFileFilter(fileManager.XebF);
    fileChooser.addChoosableFileFilter(fileManager.xove);
    fileChooser.addChoosableFileFilter(fileManager.yNlW);
    fileChooser.addChoosableFileFilter(fileManager.WjlP);
    fileChooser.addChoosableFileFilter(fileManager.OPmR);
    fileChooser.addChoosableFileFilter(fileManager.wsbm);
    fileChooser.addChoosableFileFilter(fileManager.LzfQ);
    fileChooser.addChoosableFileFilter(fileManager.bbjw);
    fileChooser.addChoosableFileFilter(fileManager.VJlY);

    // Preselecting the combined filter makes it the starting view, and multi-selection lets
    // several files be opened at once.
    fileChooser.setFileFilter(filter);
    fileChooser.setMultiSelectionEnabled(true);
    // showOpenDialog blocks until the dialog closes. Any result but APPROVE_OPTION leaves nothing
    // opened.
    if (fileChooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
      try {
        // Because multi-selection is on, getSelectedFiles holds every picked file, and the whole
        // array goes to qpgr in one call.
        fileManager.qpgr(fileChooser.getSelectedFiles());
      } catch (final Exception ex) {
        // Here the stack trace goes to standard error instead of through a logger. The user still
        // sees StringUtils.describe of the exception after the fixed prefix.
        ex.printStackTrace();
        ExtendedJOptionPane.qpgr(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                                                     "Charles could not open this file due to the following error: " + StringUtils.describe(ex),
                                                     "Open Failed",
                                                     JOptionPane.ERROR_MESSAGE);
      }
    }
  }

}
