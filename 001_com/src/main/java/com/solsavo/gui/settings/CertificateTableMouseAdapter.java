/*
 * Opens a certificate chain viewer for rows of a certificate table, either on double-click or
 * through a one-item context menu. Both routes go through certificateAt, which maps the clicked
 * view row to its model row and fetches that row's KeyEntry. A click outside any row yields null
 * and does nothing. The chain is shown in a dialog placed at the mouse position relative to the
 * table.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.gui.utils.Dialogs;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.nflv.KeyEntry;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

class CertificateTableMouseAdapter extends MouseAdapter
{
    private JTable table;
    private ServerSSLCertificatesSettingsPanel panel;
    
    
    CertificateTableMouseAdapter( final ServerSSLCertificatesSettingsPanel panel, final JTable table )
    {
        this.panel = panel;
        this.table = table;
    }
    

    @Override
    public void mousePressed( final MouseEvent event )
    {
        // Popup triggers are checked on both press and release because platforms differ on which
        // of the two raises them; consuming the event stops other listeners from treating it as a
        // normal click.
        if ( event.isPopupTrigger() )
        {
            showPopupMenu( event );
            event.consume();
            return;
        }
        
        // A click count above one covers double and faster repeated clicks; the row under the
        // pointer is looked up again each time.
        if ( event.getClickCount() > 1 )
        {
            final KeyEntry keyEntry = certificateAt( event );
            if ( keyEntry != null )
                showCertificateChain( keyEntry, event );
        }
    }
    
    @Override
    public void mouseReleased( final MouseEvent event )
    {
        if ( event.isPopupTrigger() )
        {
            showPopupMenu( event );
            event.consume();
        }
    }
    
    final void showCertificateChain( final KeyEntry keyEntry, final MouseEvent event )
    {
        final JPanel container = new JPanel();
        container.setLayout( FormUtils.createFillLayout() );
        
        final CertificateChainPanel chainPanel = new CertificateChainPanel();
        // setCertificates returns the component that is added, so its result is what fills the
        // container.
        container.add( chainPanel.setCertificates( keyEntry.getCertificateChain() ) );
        
        Dialogs.showDialogAt( container, table, event.getPoint() );
    }
    
    private KeyEntry certificateAt( final MouseEvent event )
    {
        // rowAtPoint gives -1 below the last row, which becomes a null entry here.
        final int row = table.rowAtPoint( event.getPoint() );
        if ( row >= 0 )
        {
            // Converts the view index to the model index so that sorting or filtering the table
            // cannot pick the wrong entry.
            final int modelRow = table.convertRowIndexToModel( row );
            // Column -1 asks the model for the row's KeyEntry rather than a cell value; the cast
            // means the model must answer that index with a KeyEntry or null.
            final KeyEntry keyEntry = (KeyEntry) table.getModel().getValueAt( modelRow, -1 );
            return keyEntry;
        }
        else
        {
            return null;
        }
    }

    private void showPopupMenu( final MouseEvent event )
    {
        final KeyEntry keyEntry = certificateAt( event );
        if ( keyEntry != null )
        {
            final JPopupMenu menu = new JPopupMenu();
            final AbstractAction action = new AbstractAction( BundleUtils.getString( Strings_.LABEL_SHOWCERTIFICATECHAIN ) )
            {
                @Override
                public void actionPerformed( final ActionEvent actionEvent )
                {
                    // The captured press or release event supplies the position, so the dialog
                    // opens where the menu was invoked, not where the menu item was clicked.
                    showCertificateChain( keyEntry, event );
                }
            };
            final JMenuItem item = new JMenuItem( action );
            menu.add( item );
            menu.show( table, event.getX(), event.getY() );
        }
    }
}
