/*
 * Holds one user-defined column that shows a single header, read from a transaction's request or
 * response. Lombok's @Data supplies the getters and setters for the id, type, header name and
 * display name.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.config.KUfq;
import com.solsavo.model.OHBY;
import com.xk72.proxy.Fields;

import java.util.Arrays;

import lombok.Data;

@Data
public class CustomColumn implements KUfq {

    private String id;
    private ExtensibleSessionSequenceTableModel.ColumnType type;
    private String parameter;
    private String displayName;

    /**
     * Falls back to the header name when the display name is null or empty.
     */
    public final String getLabel() {
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        return parameter;
    }

    /**
     * Returns null for any other column type, for a null Fields object, or for an absent header.
     * One value comes back as is, and several are joined, e.g. "a" and "b" give "[a, b]".
     */
    public final String getHeaderValue(OHBY transaction) {
        Fields fields = null;

        if (type == ExtensibleSessionSequenceTableModel.ColumnType.REQUEST_HEADER) {
            fields = transaction.NDzp();
        } else if (type == ExtensibleSessionSequenceTableModel.ColumnType.RESPONSE_HEADER) {
            fields = transaction.mtzq();
        }

        if (fields == null) {
            return null;
        }

        String[] values = fields.getFieldValues(parameter);
        if (values == null || values.length == 0) {
            return null;
        }

        return (values.length == 1) ? values[0] : Arrays.toString(values);
    }

    @Override
    public String toString() {
        return "ExtensibleSessionSequenceTableModel.CustomColumn(id=" + getId() + ", type=" + getType() + ", parameter="
                + getParameter() + ", displayName=" + getDisplayName() + ")";
    }

}
