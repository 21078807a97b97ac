package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.CertificateUtils;
import com.xk72.keystore.KeyEntry;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

public class ImportCertificateHelper$CertificatesTableModel extends AbstractRowsTableModel<KeyEntry> {

    private final CertificateStore certStore;

    /**
     * A read failure is reported and yields an empty list. The table then shows no rows instead of
     * failing to build.
     */
    private static List<KeyEntry> loadCertificates(CertificateStore certStore) {
        try {
            return certStore.listServerCertificates();
        } catch (GeneralSecurityException | IOException e) {
            CharlesContext.getInstance().error(e);
        }

        return Collections.emptyList();
    }

    public ImportCertificateHelper$CertificatesTableModel(CertificateStore certStore) {
        super(loadCertificates(certStore));

        this.certStore = certStore;
    }

    public void reload() {
        setRows(loadCertificates(certStore));
    }

    @Override
    public int getColumnCount() {
        // Only one visible column. getValueAt also answers column -1, which is outside this count.
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        KeyEntry cert = rows.get(rowIndex);
        // Assumes every stored certificate is an X509Certificate; any other type fails this cast.
        X509Certificate xCert = (X509Certificate) cert.getCertificate();
        switch (columnIndex) {
            case 0:
                return CertificateUtils.getDisplayName(xCert.getSubjectX500Principal());
            // -1 is not a displayed column; it returns the whole entry so callers can get the row
            // object.
            case -1:
                return cert;
        }

        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
        }

        return null;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "Certificate";
        }

        return null;
    }

    @Override
    public KeyEntry newRow() {
        // No blank rows are created. addRow ignores null and returns -1, so rows only come from
        // imports.
        return null;
    }

    @Override
    public int addRow(KeyEntry row) {
        if (row != null) {
            try {
                // The store is written first and the table gets the entry the store returns, so
                // the table holds only what the store accepted. On failure nothing is added and -1
                // is returned.
                return super.addRow(certStore.addServerCertificate(row));
            } catch (CertificateStoreException | IOException e) {
                CharlesContext.getInstance().error(e);
            }
        }

        return -1;
    }

    @Override
    public void removeRow(int rowIndex) {
        try {
            KeyEntry row = getRowAt(rowIndex);
            // The store is updated before the table. If removal fails the row stays visible and
            // still matches the store.
            certStore.removeCertificate(row);
            super.removeRow(rowIndex);
        } catch (CertificateStoreException | IOException e) {
            CharlesContext.getInstance().error(e);
        }
    }
}
