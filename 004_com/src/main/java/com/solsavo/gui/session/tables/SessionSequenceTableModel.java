/*
 * Backs a Swing table in which each row is a node from the list given at construction and each
 * column is one TransactionField constant, in declaration order. Column metadata comes from the
 * field at the column index: class, names, identifier, widths, grow weight, reference value and
 * editability. Cell values come from applying that field to the row's node. The list is kept by
 * reference, so row count and values follow whatever it holds at call time.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.DPiU;
import com.solsavo.gui.lib.table.VwZK;
import com.solsavo.model.KOcV;
import com.solsavo.model.Kywp;
import com.solsavo.model.OHBY;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.eclipse.jdt.annotation.Nullable;

public class SessionSequenceTableModel extends AbstractTableModel implements DPiU, VwZK {

    /**
     * Taken from values() once, so every call indexes the same array; column i is the i-th
     * constant.
     */
    private static final TransactionField[] FIELDS = TransactionField.values();
    /**
     * Holds 41 names in the legacy order; getLegacyColumnIdentifiers compares its argument against
     * this length of 41.
     */
    private static final String[] LEGACY_IDENTIFIERS = new String[]{"ICON", "HTTP_STATUS", "HTTP_METHOD", "HOST", "PATH", "REQUEST_TIME", "REQUEST_END_TIME", "RESPONSE_TIME", "RESPONSE_END_TIME", "DURATION", "DNS_DURATION", "CONNECT_DURATION", "SSL_DURATION", "LATENCY", "REQUEST_DURATION", "RESPONSE_DURATION", "TOTAL_SIZE", "REQUEST_HANDSHAKE_SIZE", "REQUEST_HEADER_SIZE", "REQUEST_BODY_SIZE", "REQUEST_SIZE", "RESPONSE_HANDSHAKE_SIZE", "RESPONSE_HEADER_SIZE", "RESPONSE_BODY_SIZE", "RESPONSE_SIZE", "PROTOCOL", "KEPT_ALIVE", "CLIENT_KEPT_ALIVE", "CONTENT_TYPE", "REQUEST_CONTENT_ENCODING", "RESPONSE_CONTENT_ENCODING", "REMOTE_ADDRESS", "REMOTE_IP", "REMOTE_PORT", "CLIENT_ADDRESS", "CLIENT_IP", "CLIENT_PORT", "STATUS", "INFO", "TAGS", "NOTES"};
    // Default display order of the leading columns; -1 for fields without a default position
    private static final int[] INITIAL_POSITIONS = new int[FIELDS.length];

    static {
        // Fills each slot in FIELDS order, so a position lines up with its column index; for
        // example HOST gets 3 and every field past DURATION gets -1.
        for (int i = 0; i < FIELDS.length; i++) {
            switch (FIELDS[i]) {
                case ICON:
                    INITIAL_POSITIONS[i] = 0;
                    break;
                case HTTP_STATUS:
                    INITIAL_POSITIONS[i] = 1;
                    break;
                case HTTP_METHOD:
                    INITIAL_POSITIONS[i] = 2;
                    break;
                case HOST:
                    INITIAL_POSITIONS[i] = 3;
                    break;
                case PATH:
                    INITIAL_POSITIONS[i] = 4;
                    break;
                case REQUEST_TIME:
                    INITIAL_POSITIONS[i] = 5;
                    break;
                case REQUEST_END_TIME:
                    INITIAL_POSITIONS[i] = 6;
                    break;
                case RESPONSE_TIME:
                    INITIAL_POSITIONS[i] = 7;
                    break;
                case RESPONSE_END_TIME:
                    INITIAL_POSITIONS[i] = 8;
                    break;
                case DURATION:
                    INITIAL_POSITIONS[i] = 9;
                    break;
                default:
                    INITIAL_POSITIONS[i] = -1;
                    break;
            }
        }
    }

    private final List<Kywp> modelNodes;

    /**
     * Package-private, so only code in this package builds the model.
     */
    SessionSequenceTableModel(List<Kywp> modelNodes) {
        this.modelNodes = modelNodes;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return FIELDS[columnIndex].getType();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The row's node goes to the field, so whether a cell can be edited can differ from row to
        // row in the same column.
        final Kywp modelNode = modelNodes.get(rowIndex);
        return FIELDS[columnIndex].isEditable(modelNode);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The field applies the write to the row's node; the model itself stores nothing.
        FIELDS[columnIndex].setValue(aValue, modelNodes.get(rowIndex));
    }

    @Override
    public String getColumnName(int columnIndex) {
        return FIELDS[columnIndex].getName();
    }

    @Override
    public String getColumnFullName(int columnIndex) {
        return FIELDS[columnIndex].getFullName();
    }

    @Override
    public String getColumnIdentifier(int columnIndex) {
        // The enum constant name serves as the identifier, so renaming a constant changes the
        // identifier of its column.
        return FIELDS[columnIndex].name();
    }

    // Only a layout with the legacy column count maps to the legacy identifiers
    @Override
    public String @Nullable [] getLegacyColumnIdentifiers(int columnIndex) {
        if (columnIndex != LEGACY_IDENTIFIERS.length) {
            return null;
        }
        // A clone is returned so a caller changing the result cannot alter the shared static
        // array.
        return LEGACY_IDENTIFIERS.clone();
    }

    @Override
    public int getColumnCount() {
        return FIELDS.length;
    }

    @Override
    public int getRowCount() {
        return this.modelNodes.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getValueAt(columnIndex, modelNodes.get(rowIndex));
    }

    /**
     * Column -1 returns the node itself, so callers can reach the row object through this same
     * method. KOcV is tested before OHBY, so a node of both types takes the decorated path. Any
     * other node type throws IllegalArgumentException.
     */
    public Object getValueAt(int columnIndex, Kywp modelNode) {
        if (columnIndex == -1) {
            return modelNode;
        }
        TransactionField field = FIELDS[columnIndex];
        if (modelNode instanceof KOcV) {
            return field.getDecoratedTransactionValue((KOcV) modelNode);
        } else if (modelNode instanceof OHBY) {
            return field.get((OHBY) modelNode);
        }
        throw new IllegalArgumentException("ModelNode is not acceptable");
    }

    @Override
    public int[] getInitialPositions() {
        // The static array itself is returned, not a copy, and all instances share it.
        return INITIAL_POSITIONS;
    }

    @Override
    public Object referenceValue(int column) {
        // Every layout hint from here down is read from the field at the given column index.
        return FIELDS[column].getReferenceValue();
    }

    @Override
    public Integer minWidth(int column) {
        return FIELDS[column].getMinWidth();
    }

    @Override
    public Integer preferredWidth(int column) {
        return FIELDS[column].getPreferredWidth();
    }

    @Override
    public boolean preferredWidthIsMaxWidth(int column) {
        return FIELDS[column].isPreferredWidthMaxWidth();
    }

    @Override
    public float growWeight(int column) {
        return FIELDS[column].getGrowWeight();
    }

}
