/*
 * Menu action that lets the user pick one or more capture files in a file chooser and opens them
 * through the owning file manager. It builds a combined "All Available" filter from the extensions
 * of the manager's ten format filters. It adds that filter first, then each format filter, and
 * selects the combined one as the default. On approval, all chosen files go to openFiles in one
 * call. Any exception is printed and shown to the user in an error dialog built from
 * TextUtils.describe.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.TextUtils;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class CharlesGUIFileManager$1 extends CharlesAction {

    final CharlesGUIFileManager fileManager;

    /**
     * The file manager supplies both the format filters and the open operation; name and blurb go
     * to the base action.
     */
    CharlesGUIFileManager$1(CharlesGUIFileManager fileManager, Strings_ name, Strings_ blurb) {
        super(name, blurb);
        this.fileManager = fileManager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = FileChooserUtil.getChooser();

        // The combined filter is rebuilt on every invocation from the current extension lists of
        // the individual filters.
        ExtensionFileFilter openAllFilter = new ExtensionFileFilter();
        openAllFilter.addExtensions(fileManager.sessionFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.legacySessionFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.amfFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.traceFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.csvFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.xmlSessionFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.jsonSessionFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.harFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.fiddlerFilter.getExtensions());
        openAllFilter.addExtensions(fileManager.pcapFilter.getExtensions());
        openAllFilter.setDescription("All Available");
        openAllFilter.hideExtensions();

        chooser.addChoosableFileFilter(openAllFilter);
        chooser.addChoosableFileFilter(fileManager.sessionFilter);
        chooser.addChoosableFileFilter(fileManager.legacySessionFilter);
        chooser.addChoosableFileFilter(fileManager.amfFilter);
        chooser.addChoosableFileFilter(fileManager.traceFilter);
        chooser.addChoosableFileFilter(fileManager.csvFilter);
        chooser.addChoosableFileFilter(fileManager.xmlSessionFilter);
        chooser.addChoosableFileFilter(fileManager.jsonSessionFilter);
        chooser.addChoosableFileFilter(fileManager.harFilter);
        chooser.addChoosableFileFilter(fileManager.fiddlerFilter);
        chooser.addChoosableFileFilter(fileManager.pcapFilter);

        chooser.setFileFilter(openAllFilter);
        // Multi-selection makes getSelectedFiles return every picked file rather than a single
        // one.
        chooser.setMultiSelectionEnabled(true);

        // The dialog is parented to the currently active window; cancel or close returns a
        // different option, and then nothing is opened.
        if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
            try {
                fileManager.openFiles(chooser.getSelectedFiles());
            } catch (Exception ex) {
                ex.printStackTrace();
                ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Charles could not open this file due to the following error: " + TextUtils.describe(ex), "Open Failed", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
