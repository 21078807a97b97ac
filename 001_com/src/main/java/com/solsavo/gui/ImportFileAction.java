/*
 * Swing action that lets the user pick one or more files and passes the whole selection to the
 * file manager's XebF method. It builds a combined filter from the qpgr() result of each of the
 * file manager's ten filters. The chooser offers that combined filter first, followed by each of
 * the ten individual filters. Any exception from XebF is logged and reported in an error dialog
 * instead of leaving actionPerformed.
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
public class ImportFileAction extends CharlesAction {
  final CharlesGUIFileManager fileManager;

  ImportFileAction(final CharlesGUIFileManager fileManager, final Strings_ name, final Strings_ description) {
    super(name, description);
    this.fileManager = fileManager;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final JFileChooser fileChooser = com.solsavo.gui.utils.Szti.qpgr();
    // Each filter's qpgr() result is added to the combined filter in the same order the filters
    // are later added to the chooser; the filter gets the text All Available and then XebF() is
    // called on it.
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

    // Setting the combined filter after adding every filter makes the chooser open on it rather
    // than on one single filter. Multi-selection lets several files go to the file manager in one
    // call.
    fileChooser.setFileFilter(filter);
    fileChooser.setMultiSelectionEnabled(true);
    // The dialog is parented to whichever window currently has focus. Only APPROVE_OPTION
    // proceeds, so cancelling or a dialog error does nothing.
    if (fileChooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
      try {
        fileManager.XebF(fileChooser.getSelectedFiles());
      } catch (final Exception ex) {
        CharlesGUIFileManager.EpSJ.warn("Import Failed", ex);
        ExtendedJOptionPane.qpgr(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                                         StringUtils.describe(ex),
                                         "Import Failed",
                                         JOptionPane.ERROR_MESSAGE);
      }
    }
  }

}
