/*
 * Provides one lazily created file chooser shared by the application, and a save flow built on it.
 * getChooser creates the chooser on first call in the remembered directory and resets its per-use
 * settings on every call. peekChooser returns it without creating it, so it is null until
 * getChooser has run. saveFileNamed either takes the file fixed by a FileSaveRequest or loops the
 * save dialog until the user picks a usable name. It then writes the file atomically and reports
 * back through onSaved, showing any problem in a message dialog owned by the active window.
 */
package com.solsavo.gui.utils;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.FileUtils;
import com.xk72.util.StringUtil;
import com.xk72.util.TextUtils;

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
    * Created once by getChooser and then reused, so the chooser keeps its current directory
    * between dialogs.
    */
   private static JFileChooser sharedChooser;

   public static JFileChooser getChooser() {
      if (sharedChooser == null) {
         String lastDirectory;
         File directory;
         // A remembered directory that no longer exists falls back to the chooser's default
         // directory.
         if ((lastDirectory = CharlesContext.getInstance().getConfiguration().getStartupConfiguration().getCurrentDirectory()) != null && (directory = new File(lastDirectory)).exists()) {
            sharedChooser = new JFileChooser(directory);
         } else {
            sharedChooser = new JFileChooser();
         }
         // The directory the user last browsed to is remembered in the startup settings, so the
         // next start opens the chooser there.
         sharedChooser.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, e -> {
            // Only File values are stored; a null new value fails the pattern and is ignored.
            if (e.getNewValue() instanceof File dir) {
               CharlesContext.getInstance().getConfiguration().getStartupConfiguration().setCurrentDirectory(dir.getAbsolutePath());
            }
         });
      }

      // The shared chooser keeps earlier callers' settings, so every call resets filters, title,
      // button text, files-only mode and single selection.
      sharedChooser.setAcceptAllFileFilterUsed(false);
      sharedChooser.resetChoosableFileFilters();
      sharedChooser.setDialogTitle(null);
      sharedChooser.setApproveButtonText(null);
      sharedChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      sharedChooser.setMultiSelectionEnabled(false);
      return sharedChooser;
   }

   /**
    * Returns null before the first getChooser call and, unlike getChooser, leaves the current
    * filters and title untouched.
    */
   public static JFileChooser peekChooser() {
      return sharedChooser;
   }

   public static boolean saveFile(JFileChooser chooser, FileSaveRequest saveRequest) {
      return saveFileNamed(chooser, null, saveRequest);
   }

   /**
    * Returns true only when a file was supplied or chosen and then written without an exception;
    * cancel, a null selection or a failed write all return false.
    */
   public static boolean saveFileNamed(JFileChooser chooser, String fileName, FileSaveRequest saveRequest) {
      if (fileName != null) {
         String initialName = fileName;
         FileChooserUI chooserUI = chooser.getUI();
         // Preset the file name only where the look-and-feel's UI offers setFileName
         try {
            // Looked up by reflection because FileChooserUI itself declares no such method; if the
            // lookup or call fails, the exception is ignored and the name field keeps its current
            // text.
            chooserUI.getClass().getMethod("setFileName", String.class).invoke(chooserUI, initialName);
         } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
         }
      }

      // A file supplied by the request skips the dialog entirely and is written with the request's
      // own filter.
      File resolvedFile = saveRequest.getFile();
      FileFilter resolvedFilter = saveRequest.getFileFilter();
      if (resolvedFile == null) {
         // The loop reopens the dialog until an acceptable file is chosen. Cancel
         // ends it with resolvedFile null, so nothing is written.
         while (chooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
            if ((resolvedFile = chooser.getSelectedFile()) == null) {
               break;
            }

            // The filter picked in the dialog replaces the request's filter and goes to
            // adjustFile, so the request can rewrite the name before the checks below.
            resolvedFilter = chooser.getFileFilter();
            resolvedFile = saveRequest.adjustFile(resolvedFile, resolvedFilter);
            // A name without an extension takes one from the chosen filter, so report with a
            // filter whose extension is txt becomes report.txt in the same directory; without an
            // ExtensionFileFilter there is nothing to append, so the dialog reopens.
            if (StringUtil.getExtension(resolvedFile.getName()).isEmpty()) {
               if (!(resolvedFilter instanceof ExtensionFileFilter)) {
                  ExtendedJOptionPane.showMessage(
                     KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                     "Please choose a file type and try again.",
                     "Save Failed",
                     JOptionPane.ERROR_MESSAGE
                  );
                  resolvedFile = null;
                  continue;
               }

               resolvedFile = new File(
                  resolvedFile.getParentFile(), resolvedFile.getName() + "." + ((ExtensionFileFilter)resolvedFilter).getExtension()
               );
            } else if (!(resolvedFilter instanceof ExtensionFileFilter)) {
               // A typed extension under a non-extension filter selects the first choosable
               // ExtensionFileFilter with an equal extension, so data.csv picks a csv filter; if
               // none matches, the chooser's filter is kept.
               String formatName = StringUtil.getExtension(resolvedFile.getName());
               FileFilter[] availableFilters;
               int filterCount = (availableFilters = chooser.getChoosableFileFilters()).length;

               for (int filterIndex = 0; filterIndex < filterCount; filterIndex++) {
                  FileFilter candidate;
                  if ((candidate = availableFilters[filterIndex]) instanceof ExtensionFileFilter
                     && formatName.equals(((ExtensionFileFilter)candidate).getExtension())) {
                     resolvedFilter = candidate;
                     break;
                  }
               }
            }

            // An existing file is overwritten only when option 0, Replace, is picked; Cancel or
            // closing the prompt gives another value and the dialog reopens.
            if (!resolvedFile.exists()
               || ExtendedJOptionPane.showOptionDialog(
                  KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                  "A file named \"" + resolvedFile.getName() + "\" already exists.",
                  "Replace Existing File",
                  JOptionPane.OK_CANCEL_OPTION,
                  JOptionPane.WARNING_MESSAGE,
                  null,
                  new String[]{"Replace", "Cancel"},
                  "Replace"
               ) == 0) {
               break;
            }

            // Replacing was declined, so a later cancel must not save this file
            resolvedFile = null;
         }
      }

      if (resolvedFile != null) {
         try {
            // onSaved runs only after writeAtomically returns without throwing.
            FileUtils.writeAtomically(resolvedFile, new FilteredFileConsumer(saveRequest, resolvedFilter));
            saveRequest.onSaved(resolvedFile);
         } catch (Exception e) {
            // An exception from either the write or onSaved is logged and shown, and the method
            // reports failure.
            log.warn(e.toString(), e);
            ExtendedJOptionPane.showMessage(
               KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), TextUtils.describe(e), "Save Failed", JOptionPane.ERROR_MESSAGE
            );
            return false;
         }
      }

      return resolvedFile != null;
   }
}
