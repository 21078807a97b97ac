/*
 * Holds a list of custom columns as a configuration object; Lombok supplies the accessors, and the
 * list starts empty rather than null.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.config.ConfigMarker;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CustomColumns implements ConfigMarker {

	private List<CustomColumn> columns = new ArrayList<>();

	@Override
	public String toString() {
		return "ExtensibleSessionSequenceTableModel.CustomColumns(columns=" + getColumns() + ")";
	}

}
