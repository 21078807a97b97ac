/*
 * Menu action that lets the user pick one or more files and passes them to the file manager's open
 * method. The chooser's default filter is a combined "All Available" filter that merges the file
 * manager's ten format filters, and each format filter is also offered on its own. Any exception
 * from opening is printed and shown in an error dialog over the active window, so a failed open
 * never escapes the action.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtils;
import com.solsavo.lib.CombinedFileFilter;
import com.xk72.util.ExceptionUtils;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Allows for opening 1 or more files. */
public class CharlesGUIFileManager$1 extends CharlesAction
{
    /**
     * Owning file manager, rejected if null; its format filter fields and its open method are read
     * on each invocation.
     */
    final CharlesGUIFileManager fileManager;

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        JFileChooser filechooser = FileChooserUtils.createChooser();
        // The combined filter is built from the underlying filters returned by getFilter. build
        // runs after all adds and the description, and before the chooser receives the filter.
        CombinedFileFilter combinedfilefilter = new CombinedFileFilter();
        combinedfilefilter.add(fileManager.sessionFilter.getFilter());
        combinedfilefilter.add(fileManager.harFilter.getFilter());
        combinedfilefilter.add(fileManager.xmlFilter.getFilter());
        combinedfilefilter.add(fileManager.jsonFilter.getFilter());
        combinedfilefilter.add(fileManager.csvFilter.getFilter());
        combinedfilefilter.add(fileManager.txtFilter.getFilter());
        combinedfilefilter.add(fileManager.pdfFilter.getFilter());
        combinedfilefilter.add(fileManager.binaryFilter.getFilter());
        combinedfilefilter.add(fileManager.protoFilter.getFilter());
        combinedfilefilter.add(fileManager.cfgFilter.getFilter());
        combinedfilefilter.setDescription("All Available");
        combinedfilefilter.build();
        filechooser.addChoosableFileFilter(combinedfilefilter);
        filechooser.addChoosableFileFilter(fileManager.sessionFilter);
        filechooser.addChoosableFileFilter(fileManager.harFilter);
        filechooser.addChoosableFileFilter(fileManager.xmlFilter);
        filechooser.addChoosableFileFilter(fileManager.jsonFilter);
        filechooser.addChoosableFileFilter(fileManager.csvFilter);
        filechooser.addChoosableFileFilter(fileManager.txtFilter);
        filechooser.addChoosableFileFilter(fileManager.pdfFilter);
        filechooser.addChoosableFileFilter(fileManager.binaryFilter);
        filechooser.addChoosableFileFilter(fileManager.protoFilter);
        filechooser.addChoosableFileFilter(fileManager.cfgFilter);
        // Choosing the combined filter shows every supported format at first, while the separate
        // format entries stay in the filter menu.
        filechooser.setFileFilter(combinedfilefilter);
        filechooser.setMultiSelectionEnabled(true);
        // The dialog is parented to whichever window has focus now; cancelling or closing it ends
        // the action with no effect.
        if (filechooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION)
            try
            {
                // getSelectedFiles returns the whole selection because multi-selection was turned
                // on above.
                fileManager.open(filechooser.getSelectedFiles());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                ExtendedJOptionPane.showErrorDialog(
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                        "Charles could not open this file due to the following error: "
                                + ExceptionUtils.getMessage(exception),
                        "Open Failed", JOptionPane.ERROR_MESSAGE);
            }
    }

    /**
     * Both Strings_ values pass unchanged to CharlesAction.
     */
    CharlesGUIFileManager$1(
            CharlesGUIFileManager charlesguifilemanager, Strings_ strings_,
            Strings_ strings_1)
    {
        super(strings_, strings_1);

        this.fileManager = Objects.requireNonNull(charlesguifilemanager);
    }
}
