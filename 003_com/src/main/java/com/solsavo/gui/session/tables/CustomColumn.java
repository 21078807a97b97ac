/*
 * Describes one user-defined table column: a header name, whether to read it from the request or
 * the response, and an optional title. It extracts that header's value from a TransactionRecord.
 * Lombok-generated setters let CustomColumnSerializer fill it, and
 * ExtensibleSessionSequenceTableModel reads it for titles and cell values.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.config.ConfigMarker;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;

import java.util.Arrays;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class CustomColumn implements ConfigMarker {
	private ExtensibleSessionSequenceTableModel.ColumnType type;
	private String parameter;
	private String displayName;
	
	/**
	 * Falls back to the header name when displayName is null or empty, so a column given only a
	 * parameter still has a title.
	 */
	public final String getName() {
		if (displayName != null && !displayName.isEmpty()) {
			return displayName;
		} else {
			return parameter;
		}
	}
	
	/**
	 * Returns null when type matches neither header kind or the header is absent. Several values
	 * for one header are joined by Arrays.toString, so values a and b give "[a, b]".
	 */
	public final String getValue(TransactionRecord txn) {
		Fields f;

		if (type == ExtensibleSessionSequenceTableModel.ColumnType.REQUEST_HEADER) {
			f = txn.getRequestHeader();
		} else if (type == ExtensibleSessionSequenceTableModel.ColumnType.RESPONSE_HEADER) {
			f = txn.getResponseHeader();
		} else {
			f = null;
		}
		
		if (f != null) {
			String[] values = f.getFieldValues(parameter);
			if (values == null || values.length == 0) {
				return null;
			} else if (values.length == 1) {
				return values[0];
			} else {
				return Arrays.toString(values);
			}
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		return "ExtensibleSessionSequenceTableModel.CustomColumn(type=" + getType() + ", parameter=" + getParameter() + ", displayName=" + getDisplayName() + ")";
	}
}
