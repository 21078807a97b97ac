package com.solsavo.gui.utils;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.ExceptionMessages;
import com.xk72.util.FileNames;
import com.xk72.util.FileProcessor;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class FileChooserUtil {

  /**
   * Shared by every caller so the chooser keeps its directory between dialogs. It is created
   * lazily on the first request.
   */
  private static JFileChooser cachedChooser;

  /**
   * Returns the configured file chooser. The chooser is reset to a baseline state (no custom filters,
   * default single-file selection) each call, so callers may apply their own filters and options.
   *
   * @return the configured JFileChooser
   */
  public static JFileChooser getFileChooser() {
    if (cachedChooser == null) {
      String lastDir = CharlesContext.getInstance().getConfiguration().getUserTools().getLastDirectory();
      // A remembered directory that no longer exists is dropped, so the chooser opens at its
      // default location instead.
      File dir = (lastDir != null && new File(lastDir).exists()) ? new File(lastDir) : null;
      cachedChooser = (dir != null) ? new JFileChooser(dir) : new JFileChooser();
    }

    // Reset options the caller might have left in a prior state.
    cachedChooser.setAcceptAllFileFilterUsed(false);
    // With the accept-all filter also disabled, the filter list is empty until the caller adds its
    // own filters.
    cachedChooser.resetChoosableFileFilters();
    cachedChooser.setDialogTitle(null);
    cachedChooser.setApproveButtonText(null);
    cachedChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    cachedChooser.setMultiSelectionEnabled(false);

    return cachedChooser;
  }

  /**
   * @return the cached JFileChooser, or null if it hasn't been created yet
   */
  public static JFileChooser getCachedChooser() {
    return cachedChooser;
  }

  /**
   * Sets the file name field on the chooser's UI (reflectively, as not all Look-and-Feels expose it).
   *
   * @param fileChooser the file chooser
   * @param fileName    the file name to set
   */
  public static void setFileName(JFileChooser fileChooser, String fileName) {
    FileChooserUI fileChooserUi = fileChooser.getUI();
    try {
      // Looked up on the UI's runtime class. A Look-and-Feel without a public setFileName(String)
      // leaves the field unchanged, as does any failed call.
      Method setFileNameMethod = fileChooserUi.getClass().getMethod("setFileName", String.class);
      setFileNameMethod.invoke(fileChooserUi, fileName);
    } catch (NoSuchMethodException e) {
      // ignore
    } catch (SecurityException e) {
      // ignore
    } catch (IllegalAccessException e) {
      // ignore
    } catch (IllegalArgumentException e) {
      // ignore
    } catch (InvocationTargetException e) {
      // ignore
    }
  }

  /**
   * Saves a file interactively, presenting a save dialog if the target has no file yet.
   *
   * @param fileChooser the file chooser to use
   * @param target      the save target supplying the file, filter and content writer
   */
  public static boolean saveFile(final JFileChooser fileChooser, final FileSaveTarget target) {
    return saveFileNamed(fileChooser, null, target);
  }

  /**
   * Saves a file interactively, presenting a save dialog if the target has no file yet.
   *
   * @param fileChooser the file chooser to use
   * @param fileName    the initial file name to select (may be null)
   * @param target      the save target supplying the file, filter and content writer
   */
  public static boolean saveFileNamed(JFileChooser fileChooser, String fileName, FileSaveTarget target) {
    if (fileName != null) {
      setFileName(fileChooser, fileName);
    }

    File file = target.getFile();
    FileFilter filter = target.getFilter();

    if (file == null) {
      boolean fileAccepted = false;

      // Loops until a file is accepted. A nameless extension with no typed filter, or declining to
      // replace a file, shows the dialog again.
      while (!fileAccepted) {
        if (fileChooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) != JFileChooser.APPROVE_OPTION) {
          // Cancelled: don't fall back to a file picked in an earlier round.
          file = null;
          break;
        }

        file = fileChooser.getSelectedFile();
        if (file == null) {
          return false;
        }

        filter = fileChooser.getFileFilter();
        file = target.resolveFile(file, filter);

        // Example: "report" under a filter whose extension is "txt" becomes "report.txt" in the
        // same directory.
        if (FileNames.getExtension(file.getName()).isEmpty()) {
          if (!(filter instanceof ExtensionFileFilter)) {
            ExtendedJOptionPane.show(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Please choose a file type and try again.", "Save Failed",
                JOptionPane.ERROR_MESSAGE);
            continue;
          } else {
            file = new File(file.getParentFile(), file.getName() + "." + ((ExtensionFileFilter) filter).getExtension());
          }
        } else if (!(filter instanceof ExtensionFileFilter)) {
          // A typed "a.txt" under a generic filter picks the first choosable ExtensionFileFilter
          // whose extension is "txt". If none matches, the generic filter is kept for the write.
          String ext = FileNames.getExtension(file.getName());

          FileFilter[] filters = fileChooser.getChoosableFileFilters();
          for (FileFilter candidate : filters) {
            if ((candidate instanceof ExtensionFileFilter) && ext.equals(((ExtensionFileFilter) candidate).getExtension())) {
              filter = candidate;
              break;
            }
          }
        }

        if (file.exists()) {
          String[] options = new String[] { "Replace", "Cancel" };
          int option = ExtendedJOptionPane.showOptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
              "A file named \"" + file.getName() + "\" already exists.", "Replace Existing File",
              JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
          // Only "Replace" (index 0, equal to YES_OPTION) accepts. Cancel or closing the dialog
          // (-1) asks again.
          if (option == JOptionPane.YES_OPTION) {
            fileAccepted = true;
          }
        } else {
          fileAccepted = true;
        }
      }
    }

    // Skipped after a cancelled dialog. A file preset by the target is written with no dialog and
    // no overwrite prompt.
    if (file != null) {
      try {
        FileProcessor.processFile(file, new FileSaveWriter(target, filter));
        // Reached only if processFile returned without throwing.
        target.onFileSaved(file);
        return true;
      } catch (Exception e) {
        // Any failure from the write or the callback is logged and reported, and the dialog is not
        // shown again.
        log.warn(e.toString(), e);
        ExtendedJOptionPane.show(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), ExceptionMessages.escape(e), "Save Failed",
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return false;
  }

}
