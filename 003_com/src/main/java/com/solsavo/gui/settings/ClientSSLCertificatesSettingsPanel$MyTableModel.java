package com.solsavo.gui.settings;

import com.solsavo.config.ClientSslCertificate;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Column 0 is the host location and column 1 is the certificate name. newRow gives an empty holder
 * that the editor must fill.
 */
class ClientSSLCertificatesSettingsPanel$MyTableModel extends AbstractRowsTableModel<SelectedCertificateHolder> {

        public void setCertificates(List<ClientSslCertificate> certificates) {
            // setRows replaces every row. An empty list gives an empty table.
            List<SelectedCertificateHolder> holders = new ArrayList<>(certificates.size());
            for (ClientSslCertificate cert : certificates) {
                SelectedCertificateHolder holder = new SelectedCertificateHolder();
                holder.setCertificate(cert.getCertificate());
                holder.setLocation(cert.getLocation());
                holder.setEnabled(cert.isEnabled());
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
            SelectedCertificateHolder holder = rows.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return holder.getLocation();
                case 1:
                    if (holder.getCertificate() != null) {
                        return holder.getCertificate().getName();
                    }
                    // A row without a certificate shows an empty certificate cell.
                    return null;
                default:
                    return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    // Both columns report String.class so the panel's custom String renderer
                    // applies to each.
                    return String.class;
                case 1:
                    return String.class;
                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Host";
                case 1:
                    return "Certificate";
                default:
                    return null;
            }
        }

        @Override
        public SelectedCertificateHolder newRow() {
            // A new row has no certificate until the editor sets one.
            return new SelectedCertificateHolder();
        }
    }
