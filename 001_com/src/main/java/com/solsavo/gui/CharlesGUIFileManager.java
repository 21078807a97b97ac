/*
 * Adds two actions, Open and Import, to the session file manager. Each shows a multi-select file
 * chooser over the main frame, filtered to session files, and passes the chosen files to the
 * inherited openFiles or importFiles. Any Throwable raised along the way is logged, not rethrown,
 * so the event thread keeps running.
 */
package com.solsavo.gui;

import com.solsavo.SessionFileManager;
import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFileChooser;

import lombok.extern.slf4j.Slf4j;

/**
 * File management actions for the GUI: open and import.
 */
@Slf4j
public class CharlesGUIFileManager extends SessionFileManager {

    public final Action openAction = new CharlesAction(Strings_.ACTION_OPEN_NAME, Strings_.ACTION_OPEN_BLURB) {
        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                chooser.setFileFilter(new SessionFileFilter());

                int option = chooser.showOpenDialog(CharlesFrame.getInstance());
                // Only CANCEL_OPTION returns early here; every other chooser result goes on to
                // read the selection.
                if (option == JFileChooser.CANCEL_OPTION) {
                    return;
                }

                // Multi-selection is on, so the array can hold several files, all handed over in
                // one call.
                openFiles(chooser.getSelectedFiles(), false);
            } catch (Throwable th) {
                log.error("Exception Unhandled", th);
            }
        }
    };

    public final Action importAction = new CharlesAction(Strings_.ACTION_IMPORT_NAME, Strings_.ACTION_IMPORT_BLURB) {
        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                final JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                chooser.setFileFilter(new SessionFileFilter());

                int option = chooser.showOpenDialog(CharlesFrame.getInstance());
                if (option == JFileChooser.CANCEL_OPTION) {
                    return;
                }

                // Same chooser flow as Open, but the files go to importFiles with a null second
                // argument.
                importFiles(chooser.getSelectedFiles(), null);
            } catch (Throwable th) {
                log.error("Exception Unhandled", th);
            }
        }
    };
}
