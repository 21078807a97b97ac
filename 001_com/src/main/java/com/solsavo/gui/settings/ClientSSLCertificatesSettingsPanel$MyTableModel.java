/*
 * Table model for client certificate rows, with two String columns: the host and the certificate
 * name. setCertificates builds one new CertificateHolder per configuration entry, copying its
 * certificate, host and location, and hands the list to setRows. Rows loaded this way have no key
 * entry. newRow supplies an empty holder for rows added through the table.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.ClientSslCertificate;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

class ClientSSLCertificatesSettingsPanel$MyTableModel extends AbstractRowsTableModel<CertificateHolder> {
    public void setCertificates(List<ClientSslCertificate> certificates) {
        List<CertificateHolder> holders = new ArrayList<CertificateHolder>(certificates.size());
        for (ClientSslCertificate entry : certificates) {
            CertificateHolder holder = new CertificateHolder();
            holder.setCertificate(entry.getCertificate());
            holder.setHost(entry.getHost());
            holder.setLocation(entry.getLocation());

            holders.add(holder);
        }
        setRows(holders);
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row with no certificate leaves the Certificate cell null, and a column index other
        // than 0 or 1 also gives null.
        ClientSslCertificate entry = rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return entry.getHost();
            case 1:
                if (entry.getCertificate() != null) return entry.getCertificate().getName();
                return null;
        }

        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return String.class;
        }

        return null;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Host";
            case 1:
                return "Certificate";
        }
        return null;
    }

    @Override
    public CertificateHolder newRow() {
        return new CertificateHolder();
    }
}
