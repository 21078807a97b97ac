/*
 * Shows one or more SettingsPanel instances in a dialog, directly when there is a single panel and
 * as tabs otherwise, with a button row for help, import/export, cancel, optional apply and save. A
 * small state machine (CLOSED, OPEN, SAVED, CANCELLED), guarded by actionMutex, connects the UI to
 * callers. setVisible(true) initialises and packs the panels and moves the state to OPEN. save
 * validates and then saves every panel and moves to SAVED, while cancel disposes the dialog and
 * moves to CANCELLED. showAndWait blocks on the same mutex until the state leaves OPEN, and the
 * nested SubSettingsDialog is a document-modal variant that skips persisting the configuration and
 * keeps itself centred over its owner.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.gui.utils.WindowCentering;
import com.solsavo.i18n.BundleUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@Slf4j
public class SettingsDialog extends PackAwareJDialog {
   /**
    * Monitor for both the state field and the wait/notify handshake between transitionTo and
    * showAndWait.
    */
   private final Object actionMutex;
   private SettingsDialogState state;
   /**
    * Panels in display order; with several panels, index i is also tab i, which getCurrentPanel
    * relies on.
    */
   private final SettingsPanel[] panels;
   /**
    * When true, a successful save also persists the whole configuration through CharlesContext;
    * SubSettingsDialog turns it off.
    */
   @Getter
   @Setter
   private boolean saveConfig;
   /**
    * Read only while buildUi runs inside the constructor, so changing it afterwards neither adds
    * nor removes the Apply button.
    */
   @Getter
   @Setter
   private boolean showApply;
   /**
    * Null when there is exactly one panel; getCurrentPanel and the help and import/export setup
    * use that to tell the two layouts apart.
    */
   private JTabbedPane tabPane;
   /**
    * Created by the first addChangeListener, so it stays null while nobody listens.
    */
   private EventListenerList listeners;
   @Getter
   private String saveLabel;
   @Getter
   private String cancelLabel;
   /**
    * Kept so the label setters can change the button text after the UI is built.
    */
   private JButton saveButton;
   private JButton cancelButton;

   /**
    * Single-panel constructors wrap the panel in a one-element array; those without a title use
    * the panel's own title.
    */
   public SettingsDialog(@Nullable Frame owner, SettingsPanel panel) {
      this(owner, panel.getTitle(), new SettingsPanel[]{panel});
   }

   public SettingsDialog(@Nullable Frame owner, String title, SettingsPanel panel) {
      this(owner, title, new SettingsPanel[]{panel});
   }

   public SettingsDialog(@Nullable Frame owner, Strings_ title, SettingsPanel panel) {
      this(owner, title, new SettingsPanel[]{panel});
   }

   public SettingsDialog(@Nullable Dialog owner, SettingsPanel panel) {
      this(owner, panel.getTitle(), new SettingsPanel[]{panel});
   }

   public SettingsDialog(@Nullable Dialog owner, String title, SettingsPanel panel) {
      this(owner, title, new SettingsPanel[]{panel});
   }

   /**
    * Fields must be set before buildUi, which reads panels, the labels and showApply; the focus
    * policy is installed first so it governs the finished UI.
    */
   public SettingsDialog(@Nullable Dialog owner, String title, SettingsPanel[] panels) {
      super(owner, title);
      this.actionMutex = new Object();
      this.state = SettingsDialogState.CLOSED;
      this.saveConfig = true;
      this.saveLabel = "Done";
      this.cancelLabel = "Cancel";
      this.panels = panels;
      this.setFocusTraversalPolicy(new MyFocusTraversalPolicy());
      this.buildUi();
   }

   /**
    * The localised title is resolved here and passed to the private Frame constructor, which every
    * public Frame-owned constructor eventually reaches.
    */
   public SettingsDialog(@Nullable Frame owner, Strings_ title, SettingsPanel[] panels) {
      this(owner, BundleUtils.getString(title), panels);
   }

   private SettingsDialog(@Nullable Frame owner, String title, SettingsPanel[] panels) {
      super(owner, title);
      this.actionMutex = new Object();
      this.state = SettingsDialogState.CLOSED;
      this.saveConfig = true;
      this.saveLabel = "Done";
      this.cancelLabel = "Cancel";
      this.panels = panels;
      this.setFocusTraversalPolicy(new MyFocusTraversalPolicy());
      this.buildUi();
   }

   /**
    * Each opening re-runs init on every panel before packing, so sizes reflect freshly loaded
    * values, and the minimum size is pinned to the packed size. The state moves to OPEN before
    * super.setVisible, which for a modal dialog blocks until it is hidden. Hiding an OPEN dialog
    * without save or cancel moves it to CLOSED, which releases showAndWait with a false result.
    */
   @Override
   public void setVisible(boolean visible) {
      if (visible && !super.isVisible()) {
         SettingsPanel[] allPanels = this.panels;

         for (SettingsPanel panel : allPanels) {
            panel.init();
         }

         this.pack();
         this.setMinimumSize(this.getPreferredSize());
         this.setLocationRelativeTo(this.getOwner());
         this.transitionTo(SettingsDialogState.OPEN);
      } else if (!visible && this.state == SettingsDialogState.OPEN) {
         this.transitionTo(SettingsDialogState.CLOSED);
      }

      super.setVisible(visible);
   }

   /**
    * Re-centres relative to the owner after a pack, since a new size moves the centre.
    */
   @Override
   protected void packed() {
      this.setLocationRelativeTo(this.getOwner());
   }

   /**
    * The null check covers a call made before buildUi has created the button; afterwards the text
    * is updated in place.
    */
   public void setSaveLabel(String saveLabel) {
      this.saveLabel = saveLabel;
      if (this.saveButton != null) {
         this.saveButton.setText(saveLabel);
      }

   }

   public void setCancelLabel(String cancelLabel) {
      this.cancelLabel = cancelLabel;
      if (this.cancelButton != null) {
         this.cancelButton.setText(cancelLabel);
      }

   }

   /**
    * Blocks the calling thread until the state leaves OPEN and returns true only for SAVED. The
    * loop re-checks the state after each wake-up, so spurious wake-ups are harmless; on interrupt
    * the flag is restored and the current state decides the result, false unless already SAVED.
    */
   public boolean showAndWait() {
      this.setVisible(true);
      synchronized(this.actionMutex) {
         while(this.state == SettingsDialogState.OPEN) {
            try {
               this.actionMutex.wait();
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               break;
            }
         }

         return this.state == SettingsDialogState.SAVED;
      }
   }

   /**
    * A transition to the current state is ignored, so notifyAll fires only on real changes; every
    * waiter wakes and re-checks the state.
    */
   private void transitionTo(SettingsDialogState newState) {
      synchronized(this.actionMutex) {
         if (this.state != newState) {
            this.state = newState;
            this.actionMutex.notifyAll();
         }

      }
   }

   /**
    * Synchronised on the dialog itself, not on actionMutex; the list is created on first use.
    */
   public synchronized void addChangeListener(@NonNull ChangeListener listener) {
      if (this.listeners == null) {
         this.listeners = new EventListenerList();
      }

      this.listeners.add(ChangeListener.class, listener);
   }

   public synchronized void removeChangeListener(@NonNull ChangeListener listener) {
      if (this.listeners != null) {
         this.listeners.remove(ChangeListener.class, listener);
      }

   }

   /**
    * Builds the layout once, from the constructor. A single panel goes straight into the content
    * pane; several panels each get a wrapper inside a tab. A panel that does not fill is anchored
    * to the top and followed by an empty pushing JPanel that absorbs spare space. isFill ends up
    * true when any panel fills, and it decides whether the dialog can be resized. Null or empty
    * panels raise IllegalArgumentException.
    */
   private void buildUi() {
      this.getContentPane().setLayout(FormUtils.createFillLayout());
      if (this.panels != null && this.panels.length != 0) {
         boolean isFill = true;
         if (this.panels.length == 1) {
            this.getContentPane().add(this.panels[0], this.panels[0].isFills() ? "grow, push" : "top");
            if (!this.panels[0].isFills()) {
               isFill = false;
               this.getContentPane().add(new JPanel(), "push, grow");
               this.panels[0].addComponentListener(new SettingsDialogResizeListener(this));
            }
         } else {
            isFill = false;
            this.tabPane = new JTabbedPane();
            SettingsPanel[] allPanels = this.panels;

            for (SettingsPanel panel : allPanels) {
               JPanel panelWrapper = new JPanel(new MigLayout("wrap, fill"));
               panelWrapper.add(panel, panel.isFills() ? "push, grow" : "top");
               if (panel.isFills()) {
                  isFill = true;
               } else {
                  panelWrapper.add(new JPanel(), "push, grow");
               }

               this.tabPane.add(panel.getTitle(), panelWrapper);
            }

            this.getContentPane().add(this.tabPane);
         }

         // The help button and import/export panel are created only after tabPane exists, because
         // both attach tab-change listeners to it and read getCurrentPanel.
         JPanel buttonWrapper = new JPanel(new MigLayout("fillx,ins 0", "[]", "[]"));
         buttonWrapper.add(this.createHelpButton(), PlatformManager.isMac() ? "tag help, hidemode 3" : "hidemode 3");
         EnableAwareJPanel iePanel = this.createImportExportPanel();
         buttonWrapper.add(iePanel, "hidemode 3, push");
         this.cancelButton = new JButton(this.cancelLabel);
         this.cancelButton.setRequestFocusEnabled(true);
         this.cancelButton.addActionListener(new DialogActionListener(this));
         buttonWrapper.add(this.cancelButton, "tag cancel,split");
         if (this.showApply) {
            JButton applyButton = new JButton("Apply");
            applyButton.setRequestFocusEnabled(true);
            applyButton.addActionListener(new SaveActionListener(this));
            buttonWrapper.add(applyButton, "tag apply");
         }

         this.saveButton = new JButton(this.saveLabel);
         this.saveButton.setRequestFocusEnabled(true);
         // Default button, so Enter in the dialog runs the save listener.
         this.getRootPane().setDefaultButton(this.saveButton);
         this.saveButton.addActionListener(new SaveSettingsListener(this));
         buttonWrapper.add(this.saveButton, "tag ok");
         this.getContentPane().add(buttonWrapper, "gaptop u, grow");
         if (PlatformManager.isMac()) {
            // Cmd-W closes the dialog on macOS, using the same "close"
            // action as Escape, which cancels.
            this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "close");
         }

         // Escape, like Cmd-W on macOS, runs cancel through the shared "close" action.
         this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "close");
         this.getRootPane().getActionMap().put("close", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
               SettingsDialog.this.cancel();
            }
         });
         this.getRootPane().setFocusable(true);
         // Client property read by the macOS Aqua look and feel to style the title bar.
         this.getRootPane().putClientProperty("Aqua.windowStyle", "transparentTitleBar");
         this.setResizable(isFill);
      } else {
         throw new IllegalArgumentException("SettingsDialog must have at least one panel");
      }
   }

   /**
    * Enabled only when the current panel offers help; with tabs, a HelpButtonStateListener holding
    * this button is registered on the tab pane.
    */
   private JButton createHelpButton() {
      JButton helpButton = new JButton("Help");
      helpButton.putClientProperty("Quaqua.Button.style", "help");
      helpButton.putClientProperty("JButton.buttonType", "help");
      helpButton.addActionListener(new HelpActionListener(this));
      if (this.tabPane != null) {
         this.tabPane.addChangeListener(new HelpButtonStateListener(this, helpButton));
      }

      helpButton.setEnabled(this.getCurrentPanel().getHelp() != null);
      return helpButton;
   }

   /**
    * Maps the selected tab index straight into panels, which holds because tabs were added in
    * array order; with a single panel the result is always panels[0].
    */
   final SettingsPanel getCurrentPanel() {
      return this.tabPane != null ? this.panels[this.tabPane.getSelectedIndex()] : this.panels[0];
   }

   /**
    * Import and Export act on whichever panel is current at click time and do nothing unless it is
    * an ImportExportPanel. The wrapper is shown only for such a panel, which also receives both
    * buttons through prepareForImportExportButtons; with tabs, an ImportExportButtonsListener
    * given the buttons and wrapper is registered on the tab pane.
    */
   private EnableAwareJPanel createImportExportPanel() {
      JButton importButton = new JButton("Import");
      JButton exportButton = new JButton("Export");
      importButton.addActionListener(new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent e) {
            SettingsPanel panel = SettingsDialog.this.getCurrentPanel();
            if (panel instanceof ImportExportPanel) {
               ((ImportExportPanel)panel).doImport();
            }

         }
      });
      exportButton.addActionListener(new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent e) {
            SettingsPanel panel = SettingsDialog.this.getCurrentPanel();
            if (panel instanceof ImportExportPanel) {
               ((ImportExportPanel)panel).doExport();
            }

         }
      });
      EnableAwareJPanel importExportWrapper = new EnableAwareJPanel(new MigLayout("fill,ins 0", "[]"));
      importExportWrapper.add(importButton, "split,wmin button");
      importExportWrapper.add(exportButton, "wmin button");
      if (this.tabPane != null) {
         this.tabPane.addChangeListener(new ImportExportButtonsListener(this, importButton, exportButton, importExportWrapper));
      }

      importExportWrapper.setVisible(this.getCurrentPanel() instanceof ImportExportPanel);
      if (this.getCurrentPanel() instanceof ImportExportPanel) {
         ((ImportExportPanel)this.getCurrentPanel()).prepareForImportExportButtons(importButton, exportButton);
         importExportWrapper.setVisible(true);
      } else {
         importExportWrapper.setVisible(false);
      }

      return importExportWrapper;
   }

   /**
    * Validation and saving are separate passes: preSave runs on every panel first, so one invalid
    * panel stops the save before any panel has stored anything. A SettingsException shows an error
    * titled by its field, for example field "Port" gives "Port Error", or by the panel title when
    * the field is null. If a panel's save returns false the loop stops, but panels earlier in the
    * array have already saved.
    */
   protected boolean save(boolean closeWhenDone) {
      try {
         for (SettingsPanel panel : this.panels) {
            try {
               if (!panel.preSave()) {
                  return false;
               }
            } catch (SettingsException se) {
               String field = se.getField();
               ExtendedJOptionPane.showMessage(this, se.getMessage(), field != null ? field + " Error" : panel.getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }

         for (SettingsPanel panel : this.panels) {
            if (!panel.save()) {
               return false;
            }
         }

         // The configuration is persisted only after every panel has saved.
         if (this.saveConfig) {
            CharlesContext.getInstance().saveConfig();
         }

         // When closing, the state becomes SAVED and the window is disposed before any listener is
         // notified.
         if (closeWhenDone) {
            this.transitionTo(SettingsDialogState.SAVED);
            this.dispose();
         }

         // One event, with this dialog as its source, goes to every registered ChangeListener
         // after the panels have saved.
         ChangeEvent event = new ChangeEvent(this);
         if (this.listeners != null) {
            EventListener[] changeListeners = this.listeners.getListeners(ChangeListener.class);

            for (EventListener ev : changeListeners) {
               ((ChangeListener)ev).stateChanged(event);
            }
         }

         // Also reached when closeWhenDone is false, so a waiting showAndWait returns true while
         // the dialog may still be visible; after a close this is a no-op because the state is
         // already SAVED.
         this.transitionTo(SettingsDialogState.SAVED);
         return true;
      } catch (RuntimeException e) {
         log.warn(e.toString(), e);
         ExtendedJOptionPane.showMessage(this, e, "Charles Settings", JOptionPane.ERROR_MESSAGE);
         return false;
      }
   }

   /**
    * Disposes the window and then records CANCELLED, which releases showAndWait with false.
    */
   final void cancel() {
      this.dispose();
      this.transitionTo(SettingsDialogState.CANCELLED);
   }

   /**
    * CLOSED from construction and after a plain hide, OPEN while shown, SAVED and CANCELLED after
    * the matching action.
    */
   enum SettingsDialogState {
      CLOSED,
      OPEN,
      SAVED,
      CANCELLED
   }

   static class MyFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
      private static final ThreadLocalFlag flag = new ThreadLocalFlag();

      // While the default component is being looked up, only buttons, combo boxes,
      // text components and toggle buttons are accepted.
      @Override
      public Component getDefaultComponent(Container container) {
         // The per-thread flag restricts only the first lookup and is cleared in finally even if
         // that lookup throws; when the restricted lookup finds nothing, the second lookup runs
         // with the normal acceptance rules.
         flag.get()[0] = true;
         try {
            Component defaultComponent = super.getDefaultComponent(container);
            if (defaultComponent != null) {
               return defaultComponent;
            }
         } finally {
            flag.get()[0] = false;
         }

         return super.getDefaultComponent(container);
      }

      @Override
      protected boolean accept(Component aComponent) {
         boolean result = super.accept(aComponent);
         if (flag.get()[0]) {
            return result && (aComponent instanceof JButton || aComponent instanceof JComboBox || aComponent instanceof JTextComponent || aComponent instanceof JToggleButton);
         } else {
            return result;
         }
      }
   }

   /**
    * Turns saveConfig off, so saving applies the panel without persisting the whole configuration,
    * and blocks only its own document while open.
    */
   public static class SubSettingsDialog extends SettingsDialog {
      /**
       * The Dialog-owned form also asks Aqua for a title-less, sheet-style window; the Frame-owned
       * form does not.
       */
      public SubSettingsDialog(@Nullable Dialog owner, String title, SettingsPanel panel) {
         super(owner, title, panel);
         this.setSaveConfig(false);
         this.setModal(true);
         this.setModalityType(ModalityType.DOCUMENT_MODAL);
         this.getRootPane().putClientProperty("Aqua.windowStyle", "noTitleBar");
         this.getRootPane().putClientProperty("Aqua.backgroundStyle", "vibrantSheet");
      }

      public SubSettingsDialog(@Nullable Frame owner, String title, SettingsPanel panel) {
         super(owner, title, panel);
         this.setSaveConfig(false);
         this.setModal(true);
         this.setModalityType(ModalityType.DOCUMENT_MODAL);
      }

      /**
       * Picks the owner in this order: the component itself if it is a Dialog or Frame, its
       * nearest Dialog ancestor, its nearest Frame ancestor, the main frame's topmost owned
       * window, and finally no owner when there is no main frame. An IllegalStateException follows
       * if that topmost window is neither a Dialog nor a Frame, including when it is null.
       */
      public static SubSettingsDialog create(@Nullable Component parentComponent, String title, SettingsPanel panel) {
         if (parentComponent instanceof Dialog) {
            return new SubSettingsDialog((Dialog)parentComponent, title, panel);
         } else if (parentComponent instanceof Frame) {
            return new SubSettingsDialog((Frame)parentComponent, title, panel);
         } else {
            if (parentComponent != null) {
               Dialog ancestor = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, parentComponent);
               if (ancestor != null) {
                  return new SubSettingsDialog(ancestor, title, panel);
               }

               Frame ancestor2 = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parentComponent);
               if (ancestor2 != null) {
                  return new SubSettingsDialog(ancestor2, title, panel);
               }
            }

            CharlesFrame charlesFrame = CharlesFrame.getInstance();
            if (charlesFrame != null) {
               Window topMostWindow = charlesFrame.getTopMostOwnedWindow();
               if (topMostWindow instanceof Dialog) {
                  return new SubSettingsDialog((Dialog)topMostWindow, title, panel);
               } else if (topMostWindow instanceof Frame) {
                  return new SubSettingsDialog((Frame)topMostWindow, title, panel);
               } else {
                  throw new IllegalStateException("No suitable topmost window found");
               }
            } else {
               return new SubSettingsDialog((Frame)null, title, panel);
            }
         }
      }

      /**
       * The dialog is modal, so setVisible blocks until it closes and the owner listener is
       * removed only afterwards.
       */
      public void showDialog() {
         Runnable cleanup = this.trackOwner();
         this.setVisible(true);
         cleanup.run();
      }

      @Override
      public boolean showAndWait() {
         Runnable cleanup = this.trackOwner();
         boolean result = super.showAndWait();
         cleanup.run();
         return result;
      }

      /**
       * Ignores the argument and centres through WindowCentering, so both setVisible and packed
       * use that centring instead of the owner-relative one.
       */
      @Override
      public void setLocationRelativeTo(Component c) {
         WindowCentering.centerWindow(this);
      }

      // Attaches a centering listener to the owner; the returned runnable removes it again.
      private Runnable trackOwner() {
         final Window owner = this.getOwner();
         // Without an owner nothing is attached and the returned cleanup does nothing.
         if (owner == null) {
            return () -> {
            };
         } else {
            DialogCenteringListener listener = new DialogCenteringListener(this, owner);
            owner.addComponentListener(listener);
            return () -> {
               owner.removeComponentListener(listener);
            };
         }
      }
   }
}
