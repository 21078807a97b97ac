package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigurationAccessor;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.lib.ExtensionFileFilter;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import lombok.Generated;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportExportDialog extends PackAwareJDialog {

  @Generated
  private static final Logger logger = LoggerFactory.getLogger(ImportExportDialog.class);

  final CharlesContext ctx;
  private final JTabbedPane tabPane;
  CharlesExport pendingImport;

  public ImportExportDialog(Dialog parent, String title) {
    super(parent, title);
    tabPane = new JTabbedPane();
    ctx = CharlesContext.getInstance();
    buildLayout();
    setLocationRelativeTo(getOwner());
  }

  public ImportExportDialog(Frame parent, String title) {
    super(parent, title);
    tabPane = new JTabbedPane();
    ctx = CharlesContext.getInstance();
    buildLayout();
    setLocationRelativeTo(getOwner());
  }

  private void buildLayout() {
    getContentPane().setLayout(FormUtils.createFillLayout());
    tabPane.add("Import", createImportPanel());
    tabPane.add("Export", createExportPanel());
    getContentPane().add(tabPane, "push, grow");
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
      KeyStroke.getKeyStroke("ESCAPE"), "escape");
    // Escape closes the dialog
    getRootPane().getActionMap().put("escape", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    getRootPane().setFocusable(true);
    setResizable(true);
    pack();
  }

  private JPanel createExportPanel() {
    JPanel tabPanel = new JPanel(FormUtils.createInsetLayout());
    MultiSelectListPanel listPanel = new MultiSelectListPanel("export");
    tabPanel.add(listPanel, "push");
    List<ConfigurationAccessor<?>> options = new ArrayList<>();
    ConfigurationAccessor[] accessors;
    int count = (accessors = ConfigExporter.getInstance().getAllAccessors()).length;

    for (int i = 0; i < count; ++i) {
      ConfigurationAccessor accessor = accessors[i];
      options.add(accessor);
    }

    listPanel.setOptions(options);
    JButton button;
    (button = new JButton("Export")).addActionListener(new ExportAction(this, listPanel));
    tabPanel.add(button, "tag apply");
    JPanel panel;
    (panel = new JPanel(new MigLayout("wrap, fill"))).add(tabPanel, "push, grow");
    return panel;
  }

  private JPanel createImportPanel() {
    JPanel tabPanel = new JPanel(FormUtils.createInsetLayout());
    MultiSelectListPanel listPanel = new MultiSelectListPanel("import");
    JButton button;
    (button = new JButton("Import")).addActionListener(new ImportAction(this, listPanel));
    button.setEnabled(false);
    JButton chooseButton;
    (chooseButton = new JButton("Choose File")).addActionListener(new ChooseFileAction(this, listPanel, button));
    tabPanel.add(chooseButton, "tag apply");
    tabPanel.add(listPanel, "push");
    tabPanel.add(button, "tag apply");
    JPanel panel;
    (panel = new JPanel(new MigLayout("wrap, fill"))).add(tabPanel, "push, grow");
    return panel;
  }

  final JFileChooser createFileChooser() {
    JFileChooser chooser = FileChooserUtil.getChooser();
    ExtensionFileFilter fileFilter;
    (fileFilter = new ExtensionFileFilter()).addExtension("xml");
    fileFilter.setDescription(getTitle() + " XML Files");
    chooser.addChoosableFileFilter(fileFilter);
    return chooser;
  }

  protected boolean save() {
    try {
      this.ctx.saveConfig();
      return true;
    } catch (RuntimeException e) {
      logger.warn(e.toString(), e);
      ExtendedJOptionPane.showException(this, e, "Charles Settings", 0);
      return false;
    }
  }

}
