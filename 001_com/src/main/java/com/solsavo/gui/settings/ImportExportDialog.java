/*
 * Two-tab dialog for importing and exporting configuration sections as XML files. Export builds a
 * CharlesExport from the live configuration for the ticked sections and writes it to a chosen
 * file. Import has two steps: Choose File reads a file into pendingImport and enables only the
 * sections that file contains, then Import copies the ticked sections into the live configuration
 * and saves it. The dialog disposes itself after a successful write or save, or when Escape is
 * pressed, and stays open on failure.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.config.export.CharlesExport;
import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigSectionExporter;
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

import lombok.extern.slf4j.Slf4j;

import net.miginfocom.swing.MigLayout;

@Slf4j
public class ImportExportDialog extends PackAwareJDialog
{
    /**
     * Application context that supplies both the live configuration and the save call.
     */
    final CharlesContext ctx;
    private final JTabbedPane tabPane = new JTabbedPane();
    
    /**
     * Set by the Choose File action and applied by Import; it stays null until a file is read, and
     * the Import button is enabled only after that.
     */
    CharlesExport pendingImport;
    
    public ImportExportDialog(final Dialog dialog, final String title)
    {
        super(dialog, title);
        this.ctx = CharlesContext.getInstance();
        // Layout, including pack, has to finish before centring so the dialog is positioned by its
        // final size.
        layoutComponents();
        setLocationRelativeTo(getOwner());
    }
    
    public ImportExportDialog(final Frame frame, final String title)
    {
        super(frame, title);
        this.ctx = CharlesContext.getInstance();
        layoutComponents();
        setLocationRelativeTo(getOwner());
    }
    
    private void layoutComponents()
    {
        getContentPane().setLayout( FormUtils.createFillLayout() );
        
        tabPane.add( "Import", createImportPanel() );
        tabPane.add( "Export", createExportPanel() );
        
        getContentPane().add( tabPane, "push, grow" );
        
        // Binding on the root pane with the ancestor condition lets Escape close the dialog
        // whichever child has focus.
        getRootPane().getInputMap ( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( "ESCAPE" ), "escape" );
        getRootPane().getActionMap().put( "escape", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                dispose();
            }
        } );
        
        getRootPane().setFocusable( true );
        
        setResizable(true);
        // Sizes the window to its content after both tabs are added.
        pack();
    }
    
    
    // tab creation
    
    private JPanel createExportPanel()
    {
        final JPanel panel = new JPanel( FormUtils.createWideLayout() );
        
        final MultiSelectListPanel listPanel = new MultiSelectListPanel( "export" );
        panel.add( listPanel, "push" );
        
        final List<ConfigSectionExporter<?>> exporters = new ArrayList<>();
        // Copies the exporters into a typed list. The panel's checkboxes are built from the same
        // registry, so setOptions enables and ticks every one of them.
        for(ConfigSectionExporter exporter : ConfigExporter.getInstance().getOptions())
            exporters.add(exporter);
        listPanel.setOptions(exporters);
        
        final JButton exportButton = new JButton( "Export" );
        exportButton.addActionListener( new AbstractAction()
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                final List<ConfigSectionExporter<?>> selectedOptions = listPanel.getSelectedOptions();
                
                final CharlesExport config = new CharlesExport();
                // The export is built before the file is chosen, so a cancelled save simply
                // discards it.
                ConfigExporter.exportSelected( ctx.getConfiguration(), config, selectedOptions );
                
                final JFileChooser fileChooser = createFileChooser();
                fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
                
                // A second read of the unchanged checkbox state gives the same options. One
                // selected option gives its own name as the default file name, e.g. "Proxy.xml",
                // while none or several give "Charles Settings.xml".
                final Collection<ConfigSectionExporter<?>> selectedForExport = listPanel.getSelectedOptions();
                final String defaultLeafName = selectedForExport.size() == 1
                            ? selectedForExport.iterator().next().getName()
                            : "Charles Settings";
                final File defaultSelectedFile = new File( defaultLeafName + ".xml" );
                fileChooser.setSelectedFile( defaultSelectedFile );
                
                final int response = fileChooser.showSaveDialog( ImportExportDialog.this );
                if ( response == JFileChooser.APPROVE_OPTION )
                {
                    File selectedFile = fileChooser.getSelectedFile();
                    // The suffix check is case-sensitive: "backup" becomes "backup.xml" in the
                    // same folder, and "backup.XML" becomes "backup.XML.xml".
                    if ( ! selectedFile.getName().endsWith( ".xml" ) )
                        selectedFile = new File( selectedFile.getParentFile(), selectedFile.getName()+".xml" );
                    
                    // A failed write leaves the dialog open so another file can be tried.
                    if ( ConfigExporter.writeFile( config, selectedFile ) )
                        dispose();
                }
            }
        } );
        panel.add( exportButton, "tag apply" );
        
        // Wraps the form in a filling layout so it grows with the tab.
        final JPanel panel2 = new JPanel( new MigLayout( "wrap, fill" ) );
        panel2.add( panel, "push, grow" );
        
        return panel2;
    }
    
    private JPanel createImportPanel()
    {
        final JPanel panel = new JPanel( FormUtils.createWideLayout() );
        
        final MultiSelectListPanel listPanel = new MultiSelectListPanel( "import" );
        
        final JButton importButton = new JButton( "Import" );
        importButton.addActionListener( new AbstractAction()
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                final List<ConfigSectionExporter<?>> selectedOptions = listPanel.getSelectedOptions();
                
                // Only enabled, ticked sections are passed, so sections absent from the chosen
                // file are never imported.
                ConfigExporter.importSelected( pendingImport, ctx.getConfiguration(), selectedOptions );
                
                // Saving persists the imported settings; the dialog closes only if the save
                // succeeds.
                if ( save() )
                    dispose();
            }
        } );
        // Disabled until a file has been read, so pendingImport is set before Import can run.
        importButton.setEnabled( false );
        
        final JButton chooseButton = new JButton( "Choose File" );
        chooseButton.addActionListener( new AbstractAction()
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                final JFileChooser fileChooser = createFileChooser();
                fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
                
                final int response = fileChooser.showOpenDialog( ImportExportDialog.this );
                if ( response == JFileChooser.APPROVE_OPTION )
                {
                    // A null result means the file could not be read as a config; the previous
                    // pendingImport and list state then remain.
                    final CharlesExport config = ConfigExporter.getInstance().readConfig( fileChooser.getSelectedFile() );
                    if ( config != null )
                    {
                        pendingImport = config;
                        
                        // The sections found in the file decide which checkboxes get enabled and
                        // ticked.
                        final List<ConfigSectionExporter<?>> options = ConfigExporter.getInstance().listOptions( config );
                        listPanel.setOptions( options );
                        importButton.setEnabled( true );
                    }
                }
            }
        } );
        panel.add( chooseButton, "tag apply" );
        
        panel.add( listPanel, "push" );
        panel.add( importButton, "tag apply" );
        
        final JPanel panel2 = new JPanel( new MigLayout( "wrap, fill" ) );
        panel2.add( panel, "push, grow" );
        
        return panel2;
    }
    
    // not private because refernces from inner classes and synthetic accessor methods...
    
    final JFileChooser createFileChooser()
    {
        // Each call adds a new XML filter to the chooser it gets back.
        final JFileChooser fileChooser = FileChooserUtil.getChooser();
        
        final ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.addExtension( "xml" );
        // The description follows the dialog title, e.g. a title of "Import/Export" gives
        // "Import/Export XML Files".
        filter.setDescription( getTitle()+ " XML Files" );
        fileChooser.addChoosableFileFilter( filter );
        
        return fileChooser;
    }
    
    
    // save
    
    protected boolean save()
    {
        try
        {
            ctx.saveConfig();
            return true;
        }
        catch ( final RuntimeException ex )
        {
            // Failures are logged, shown to the user and reported as false, so callers keep the
            // dialog open.
            log.warn( ex.toString(), ex );
            ExtendedJOptionPane.showMessage( this, ex, "Charles Settings", JOptionPane.ERROR_MESSAGE );
            return false;
        }
    }
}
