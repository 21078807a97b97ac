/*
 * Base for desktop document panels that track a title, file, dirty flag and save, save-as and
 * close actions, and expose closed and selected as vetoable bean properties. switchActions points
 * the shared save, saveas and close actions at this panel's own actions. save passes the lazily
 * created file chooser and a suggested name to FileChooserUtil. setClosed fires a vetoable change
 * first, so the ClosePromptListener added in the constructor can cancel a close before anything is
 * stored.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.actions.ActionFactory;
import com.solsavo.gui.actions.ActionSwitcher;
import com.solsavo.gui.utils.FileChooserUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import com.xk72.util.StringUtil;

import lombok.Getter;
import lombok.Setter;

public abstract class SavableJPanel extends JPanel implements ActionSwitcher, DesktopFrame {


  @Getter
  @Setter
  private boolean dirty;
  @Getter
  @Setter
  private Action saveAction;
  @Getter
  @Setter
  private Action closeAction;
  @Getter
  @Setter
  File file;
  @Getter
  private String title;
  @Getter
  private boolean closed;
  @Getter
  private boolean selected;
  /**
   * Created lazily by fileChooser() and then reused, so the chooser keeps its current directory
   * between saves.
   */
  private JFileChooser fileChooser;
  @Getter
  @Setter
  private Action saveAsAction;

  public SavableJPanel() {
    this.setLayout(new BorderLayout());
    this.addVetoableChangeListener(new ClosePromptListener(this));
  }

  public SavableJPanel(String title) {
    this();
    this.setTitle(title);
  }

  @Override
  public void switchActions(ActionFactory actionFactory) {
    Action saveAction = this.getSaveAction();
    // Null actions are skipped, so each shared action is rebound only when this panel supplies
    // one.
    if (saveAction != null) {
      actionFactory.createAction("save").setDelegate(saveAction);
    }

    Action saveAsAction = this.getSaveAsAction();
    if (saveAsAction != null) {
      actionFactory.createAction("saveas").setDelegate(saveAsAction);
    }

    Action closeAction = this.getCloseAction();
    if (closeAction != null) {
      actionFactory.createAction("close").setDelegate(closeAction);
    }
  }

  protected boolean save(boolean resetFile) {
    // The suggested name is the current file's name without its extension, or null when no file is
    // set; resetFile goes to the PanelFileAdapter and FileChooserUtil's result is returned.
    return FileChooserUtil.saveFileNamed(
        this.fileChooser(),
        (this.getFile() != null ? StringUtil.removeExtension(this.getFile().getName()) : null),
        new PanelFileAdapter(this, resetFile)
    );
  }

  protected File approveFile(File file, FileFilter currentFileFilter) {
    // Hook for subclasses to adjust or replace the chosen file; the default returns it unchanged.
    return file;
  }

  protected boolean close() {
    // Default lets every close go ahead.
    return true;
  }

  /**
   * Should this document prompt the user to save when closing?
   */
  protected boolean isPromptToSave() {
    return true;
  }

  /**
   * Should a "Don't show again" button be displayed?
   */
  protected boolean showDontShowPrompt() {
    return false;
  }

  /**
   * Callback if the user has selected "Don't show again" option.
   *
   * @param promptToSave the new promptToSave setting
   */
  protected void setPromptToSave(boolean promptToSave) {
    // Throws unless overridden, so a subclass that enables showDontShowPrompt has to override this
    // as well.
    throw new UnsupportedOperationException();
  }

  protected JFileChooser fileChooser() {
    if (this.fileChooser == null) {
      this.fileChooser = new JFileChooser();
    }
    return this.fileChooser;
  }

  /**
   * This method must be overridden to save the contents of the document frame
   * to a file.
   *
   * @param file the file to which the content is to be saved.
   * @throws IOException if the contents cannot by <em>written</em> to the
   *                     Stream.
   */
  protected abstract void saveToFile(File file) throws IOException;

  public void setTitle(String title) {
    String oldTitle = this.title;
    this.title = title;
    this.firePropertyChange("title", oldTitle, title);
  }

  @Override
  public void setClosed(boolean isClosed) throws PropertyVetoException {
    boolean oldClosed = this.closed;
    // The vetoable change fires before the field is set, so a PropertyVetoException leaves closed
    // unchanged and no change event is sent.
    this.fireVetoableChange("closed", oldClosed ? Boolean.TRUE : Boolean.FALSE,
        isClosed ? Boolean.TRUE : Boolean.FALSE);
    this.closed = isClosed;
    // The ordinary change event fires only after the new value has been stored.
    this.firePropertyChange("closed", oldClosed, isClosed);
  }

  @Override
  public void setSelected(boolean isSelected) throws PropertyVetoException {
    boolean oldSelected = this.selected;
    // Same veto, then store, then notify order as setClosed.
    this.fireVetoableChange("selected", oldSelected ? Boolean.TRUE : Boolean.FALSE,
        isSelected ? Boolean.TRUE : Boolean.FALSE);
    this.selected = isSelected;
    this.firePropertyChange("selected", oldSelected, isSelected);
  }

  @Override
  public Component getComponent() {
    return this;
  }
}
