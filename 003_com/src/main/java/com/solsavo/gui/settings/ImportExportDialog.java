/*
 * Shows a two-tab dialog for exporting chosen sections of the current configuration to an XML file
 * and for importing chosen sections from one. Export copies the ticked sections into a new export
 * object, asks for a save location and writes it there. Import first reads a file into
 * pendingImport and lists the sections it holds, then applies the ticked ones to the live
 * configuration and saves it. pendingImport is the state shared by the two import buttons, and
 * Escape closes the dialog.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigurationExporter;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.lib.ExtensionFileFilter;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportExportDialog extends PackAwareJDialog {

    private static final Logger logger = LoggerFactory.getLogger(ImportExportDialog.class);

    /**
     * Held for the life of the dialog; import and export both read and change its configuration.
     */
    final CharlesContext ctx;
    private final JTabbedPane tabPane = new JTabbedPane();

    /**
     * Set by Choose File when a file is read; Import applies from it, and a failed read keeps any
     * earlier value.
     */
    CharlesExport pendingImport;

    public ImportExportDialog(Dialog in, String title) {
        super(in, title);
        ctx = CharlesContext.getInstance();
        buildLayout();
        setLocationRelativeTo(getOwner());
    }

    public ImportExportDialog(Frame in, String title) {
        super(in, title);
        ctx = CharlesContext.getInstance();
        buildLayout();
        setLocationRelativeTo(getOwner());
    }

    private void buildLayout() {
        getContentPane().setLayout(FormUtils.createFillLayout());

        tabPane.add("Import", buildImportPanel());
        tabPane.add("Export", buildExportPanel());

        getContentPane().add(tabPane, "push, grow");
        // Binds Escape, for any focused descendant, to an action that disposes the dialog.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getRootPane().setFocusable(true);
        this.setResizable(true);
        pack();
    }

    private JPanel buildExportPanel() {
        JPanel exportPanel = new JPanel(FormUtils.createInsetLayout());

        final MultiSelectListPanel listPanel = new MultiSelectListPanel("export");
        exportPanel.add(listPanel, "push");

        List<ConfigExporter<?>> options = new ArrayList<ConfigExporter<?>>();
        for (ConfigExporter<?> opt : ConfigurationExporter.getInstance().getExporters()) {
            options.add(opt);
        }
        listPanel.setOptions(options);

        JButton button = new JButton("Export");
        button.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<ConfigExporter<?>> sel = listPanel.getSelectedOptions();
                CharlesExport export = new CharlesExport();
                // Sections are copied before the chooser opens, so a cancelled chooser simply
                // drops this export object.
                ConfigurationExporter.copySelected(ctx.getConfiguration(), export, sel);

                JFileChooser fc = createFileChooser();
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                Collection<ConfigExporter<?>> selections = listPanel.getSelectedOptions();
                // Suggests a file name: the single selected section's name, or a fixed default
                // name when zero or several sections are ticked.
                fc.setSelectedFile(new File(
                        (selections.size() == 1 ? selections.iterator().next().getName() : "Charles Settings") +
                                ".xml"));
                if (fc.showSaveDialog(ImportExportDialog.this) == JFileChooser.APPROVE_OPTION) {
                    File chosen = fc.getSelectedFile();
                    // Appends the extension if missing, so "backup" becomes "backup.xml" in the
                    // same folder; "backup.XML" fails the case-sensitive check and becomes
                    // "backup.XML.xml".
                    if (!chosen.getName().endsWith(".xml")) {
                        chosen = new File(chosen.getParentFile(), chosen.getName() + ".xml");
                    }
                    // The dialog closes only when the write reports success.
                    if (ConfigurationExporter.writeExport(export, chosen)) {
                        ImportExportDialog.this.dispose();
                    }
                }
            }
        });
        exportPanel.add(button, "tag apply");

        JPanel containerPanel = new JPanel(new MigLayout("wrap, fill"));
        containerPanel.add(exportPanel, "push, grow");
        return containerPanel;
    }

    private JPanel buildImportPanel() {
        final JPanel importPanel = new JPanel(FormUtils.createInsetLayout());
        final MultiSelectListPanel listPanel = new MultiSelectListPanel("import");

        final JButton importButton = new JButton("Import");
        importButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<ConfigExporter<?>> sel = listPanel.getSelectedOptions();
                // Applies only the ticked sections into the live configuration; if the save then
                // fails, the error is shown and the dialog stays open with the configuration
                // already changed in memory.
                ConfigurationExporter.applySelected(pendingImport, ctx.getConfiguration(), sel);
                if (save()) {
                    ImportExportDialog.this.dispose();
                }
            }
        });
        // Disabled until a file has been read, since pendingImport is null before that.
        importButton.setEnabled(false);

        JButton fileChooseButton = new JButton("Choose File");
        fileChooseButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = createFileChooser();
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                if (fc.showOpenDialog(ImportExportDialog.this) == JFileChooser.APPROVE_OPTION) {

                    CharlesExport export = ConfigurationExporter.getInstance().readExport(fc.getSelectedFile());
                    // A null result leaves the list and the Import button as they were.
                    if (export != null) {
                        pendingImport = export;
                        // Only the sections found in the file are enabled and ticked in the list.
                        List<ConfigExporter<?>> options = ConfigurationExporter.getInstance().listOptions(
                                export);
                        listPanel.setOptions(options);
                        importButton.setEnabled(true);
                    }

                }
            }
        });
        importPanel.add(fileChooseButton, "tag apply");
        importPanel.add(listPanel, "push");
        importPanel.add(importButton, "tag apply");

        JPanel containerPanel = new JPanel(new MigLayout("wrap, fill"));
        containerPanel.add(importPanel, "push, grow");
        return containerPanel;
    }

    /**
     * Each call takes the chooser from FileChooserUtil and adds a new XML filter whose description
     * uses the dialog title.
     */
    final JFileChooser createFileChooser() {
        JFileChooser fc = FileChooserUtil.getChooser();
        ExtensionFileFilter fileFilter = new ExtensionFileFilter();
        fileFilter.addExtension("xml");
        fileFilter.setDescription(this.getTitle() + " XML Files");
        fc.addChoosableFileFilter(fileFilter);
        return fc;
    }

    /**
     * Saves the configuration; a RuntimeException is logged, shown in an error dialog and turned
     * into false, while true means the save completed.
     */
    protected boolean save() {
        try {
            ctx.saveConfig();
        } catch (RuntimeException e) {
            logger.warn(e.toString(), e);
            ExtendedJOptionPane.showMessage(this, "Failed to save the settings: " + e.getMessage(), "Charles Settings", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
