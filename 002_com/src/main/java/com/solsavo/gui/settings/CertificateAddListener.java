/*
 * Reacts to a certificate being chosen by adding its key entry as a row of the certificates table
 * model, then moving keyboard focus to that table when the model reports the row as added.
 */
package com.solsavo.gui.settings;

import com.xk72.keystore.KeyEntry;

import javax.swing.JTable;

final class CertificateAddListener implements ImportCertificateHelper$CertificateSelectedListener
{

   private ImportCertificateHelper$CertificatesTableModel certificatesModel;
   private JTable                                         certificatesTable;


   CertificateAddListener( ServerSSLCertificatesSettingsPanel$5 serverSSLCertificatesSettingsPanel$5, ImportCertificateHelper$CertificatesTableModel certificatesModel, JTable certificatesTable )
   {
      this.certificatesModel = certificatesModel;
      this.certificatesTable = certificatesTable;
   }


   @Override
   public final void certificateSelected( KeyEntry keyStoreEntry )
   {
      // Focus moves only when addRow returns 0 or more; a negative result leaves focus where it
      // was and the table unchanged in focus terms.
      if ( this.certificatesModel.addRow( keyStoreEntry ) >= 0 )
      {
         this.certificatesTable.requestFocusInWindow();
      }
   }
}
