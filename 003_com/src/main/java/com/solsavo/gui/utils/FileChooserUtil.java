/*
 * Keeps one shared JFileChooser and runs a save flow with it. getFileChooser builds the chooser
 * once, starting in the configured directory if it exists, and resets its filters and options on
 * every call. saveFileWithName can pre-fill a file name and shows the save dialog until the user
 * picks a usable file. Along the way it adds or infers an extension from an ExtensionFileFilter
 * and asks before replacing an existing file. It then writes through FileUtil.writeAtomically with
 * a FileProcessor and notifies the FileSelection.
 */
package com.solsavo.gui.utils;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.FileUtil;
import com.xk72.util.StringUtil;
import com.xk72.util.StringUtils;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class FileChooserUtil {

  /**
   * Created on the first getFileChooser call and reused afterward, so the folder the user browsed
   * to carries over between dialogs.
   */
  private static JFileChooser cachedChooser;

  public static JFileChooser getFileChooser() {
    JFileChooser fc = cachedChooser;
    if (fc == null) {
      File directory = null;
      String cwdStr = CharlesContext.getInstance().getConfiguration().getFileChooserConfiguration().getCurrentDirectory();
      if (cwdStr != null) {
        File cwd = new File(cwdStr);
        // A configured directory that no longer exists is ignored, and JFileChooser's default
        // start directory is used.
        if (cwd.exists()) {
          directory = cwd;
        }
      }
      if (directory != null) {
        fc = new JFileChooser(directory);
      } else {
        fc = new JFileChooser();
      }
      cachedChooser = fc;
    }

    // Reset on every call, including reuse, because earlier callers may have set filters, titles
    // or modes on the shared chooser.
    fc.setAcceptAllFileFilterUsed(false);
    fc.resetChoosableFileFilters();
    fc.setDialogTitle(null);
    fc.setApproveButtonText(null);
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setMultiSelectionEnabled(false);

    return fc;
  }

  /**
   * Returns null until getFileChooser has run once.
   */
  public static JFileChooser getCachedChooser() {
    return cachedChooser;
  }

  public static boolean saveFile(JFileChooser fileChooser, FileSelection fileSelection) {
    return saveFileWithName(fileChooser, null, fileSelection);
  }

  public static boolean saveFileWithName(
		  JFileChooser fileChooser,
		  String defaultFileName,
		  FileSelection fileSelection
  ) {
    if (defaultFileName != null) {
      String finalDefaultFileName = defaultFileName;
      FileChooserUI ui = fileChooser.getUI();
      try {
        // setFileName is not part of FileChooserUI, so it is found by reflection; UIs without it
        // keep their own file name.
        ui.getClass().getMethod("setFileName", String.class).
            invoke(ui, finalDefaultFileName);
      } catch(NoSuchMethodException | SecurityException | IllegalAccessException |
          IllegalArgumentException | InvocationTargetException e) {
        // ignore - the UI has no usable setFileName
      }
    }

    File sf = fileSelection.getSelectedFile();
    FileFilter ff = fileSelection.getFileFilter();
    // The dialog appears only when the FileSelection supplies no file; a preset file is written at
    // once with the selection's own filter.
    if (sf == null) {
      while (fileChooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
        sf = fileChooser.getSelectedFile();

        if (sf == null) {
          break;
        }

        ff = fileChooser.getFileFilter();
        sf = fileSelection.resolveFile(sf, ff);
        String ext = StringUtil.getExtension(sf.getName());
        // With no extension, an ExtensionFileFilter supplies one, e.g. "log" with filter extension
        // "txt" becomes "log.txt"; any other filter brings an error, and the dialog opens again.
        if (ext.isEmpty()) {
          // no file extension given
          if (ff instanceof ExtensionFileFilter) {
            // add file ext
            sf = new File(sf.getParentFile(), sf.getName() + "." + ((ExtensionFileFilter) ff).getExtension());
          } else {
            // prompt for file type
            ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Please choose a file type and try again.",
								       "Save Failed", JOptionPane.ERROR_MESSAGE);
            sf = null;
            continue;
          }
        } else if (!(ff instanceof ExtensionFileFilter)) {
          // A typed extension under a non-extension filter picks the first choosable
          // ExtensionFileFilter with that extension as the filter for FileProcessor; if none
          // matches, ff stays as chosen.
          ext = StringUtil.getExtension(sf.getName());
          for (FileFilter f : fileChooser.getChoosableFileFilters())
            if (f instanceof ExtensionFileFilter && ext.equals(((ExtensionFileFilter) f).getExtension())) {
              ff = f;
              break;
            }
        }

        // A new file needs no confirmation, so the loop ends here.
        if (!sf.exists()) {
          break;
        }

        // warn about existing files
        String fileName = sf.getName();
        String[] buttons = new String[]{"Replace", "Cancel"};
        String defaultButton = "Replace";
        int choice = ExtendedJOptionPane.showOptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
					"A file named \"" + fileName + "\" already exists.",
					"Replace Existing File", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, null, buttons, defaultButton);
        // Any answer other than Replace, including closing the prompt, shows the save dialog
        // again.
        if (choice == JOptionPane.YES_OPTION)
          break;
        // not replaced: a later cancel must not save this file
        sf = null;
      }
    }

    if (sf != null) {
      try {
        // notifyFile runs only after the write has succeeded.
        FileUtil.writeAtomically(sf, new FileProcessor(fileSelection, ff));
        fileSelection.notifyFile(sf);
        return true;
      } catch(Exception e) {
        log.warn(e.toString(), e);
        ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
					      StringUtils.describe(e), "Save Failed", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    return false;
  }


}
