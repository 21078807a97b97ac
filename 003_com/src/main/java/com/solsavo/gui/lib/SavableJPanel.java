/*
 * Gives a savable document panel a lazily created file chooser, a title, and closed and selected
 * states that fire a vetoable change before the ordinary one, plus wiring of its actions into a
 * registry. The constructor registers a PromptSaveVetoListener, so a change to closed passes
 * through it before the state flips. Saving goes through FileChooserUtil with a PanelFileHandle
 * built from this panel, and the current file name without its extension is offered as the
 * default.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.actions.ActionRegistry;
import com.solsavo.gui.actions.ActionSwitchable;
import com.solsavo.gui.utils.FileChooserUtil;
import com.xk72.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import lombok.Getter;
import lombok.Setter;

/**
 * Base panel for a document that can be saved to a file. It keeps a title, a dirty
 * flag and save, save-as and close actions, and implements {@link DesktopFrame}
 * with closed and selected states.
 */
public abstract class SavableJPanel extends JPanel implements ActionSwitchable, DesktopFrame {

    @Getter
    @Setter
    private boolean dirty;

    @Getter
    @Setter
    private Action saveAction;

    @Getter
    @Setter
    private Action closeAction;

    /**
     * Package-private so other classes in this package can read and write it directly. When it is
     * null, save offers no default name.
     */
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
     * Created on the first call to fileChooser and reused after that, so later saves share one
     * chooser and its state.
     */
    private JFileChooser fileChooser;

    @Getter
    @Setter
    private Action saveAsAction;

    public SavableJPanel() {
        super();
        this.setLayout(new BorderLayout());
        // Every vetoable change on this panel, closed and selected included, reaches the
        // save-prompt listener.
        addVetoableChangeListener(new PromptSaveVetoListener(this));
    }

    public SavableJPanel(String title) {
        this();
        setTitle(title);
    }

    /**
     * Points the save, save-as and close entries of the registry at this panel's
     * actions, where they are set.
     */
    @Override
    public void switchActions(ActionRegistry registry) {
        Action a;
        if ((a = getSaveAction()) != null) {
            // A null action is skipped, so the registry entry keeps whatever action it already
            // had.
            registry.getAction("save").setAction(a);
        }
        if ((a = getSaveAsAction()) != null) {
            registry.getAction("saveas").setAction(a);
        }
        if ((a = getCloseAction()) != null) {
            registry.getAction("close").setAction(a);
        }
    }

    /**
     * Returns the result of FileChooserUtil.saveFileNamed, and the interactive flag is passed to
     * the PanelFileHandle. For a file named report.txt, the suggested name is report.
     */
    protected boolean save(boolean interactive) {
        return FileChooserUtil.saveFileNamed(fileChooser(),
                getFile() != null ? StringUtil.removeExtension(getFile().getName()) : null,
                new PanelFileHandle(this, interactive));
    }

    /**
     * Hook that lets subclasses adjust the chosen file; the base returns it unchanged.
     */
    protected File approveFile(File f, FileFilter ff) {
        return f;
    }

    /**
     * Hook that reports whether closing may go ahead; the base always allows it.
     */
    protected boolean close() {
        return true;
    }

    protected boolean isPromptToSave() {
        return true;
    }

    protected boolean showDontShowPrompt() {
        return false;
    }

    protected void setPromptToSave(boolean test) {
        throw new UnsupportedOperationException();
    }

    protected JFileChooser fileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
        }
        return fileChooser;
    }

    protected abstract void saveToFile(File f) throws IOException;

    public void setTitle(String title) {
        String old = this.title;
        this.title = title;
        firePropertyChange("title", old, title);
    }

    @Override
    public void setClosed(boolean b) throws PropertyVetoException {
        boolean old = closed;
        // The veto fires before the field changes, so a PropertyVetoException leaves closed as it
        // was and sends no property change.
        fireVetoableChange("closed", old, b ? true : false);
        closed = b;
        // firePropertyChange sends nothing when the old and new values are equal.
        firePropertyChange("closed", old, b);
    }

    @Override
    public void setSelected(boolean b) throws PropertyVetoException {
        boolean old = selected;
        fireVetoableChange("selected", old, b ? true : false);
        selected = b;
        firePropertyChange("selected", old, b);
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
