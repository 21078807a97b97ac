package com.solsavo.gui.lib.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The checkbox column of the settings tables reads and sets the on/off state of the built row
 * types (here the location list of Block List, Recording, SSL Proxying and the other tools).
 */
class CheckableTableModelTest {

	@Test
	void checkboxColumnShowsAndChangesTheStateOfALocationRow() {
		List<LocationMatch> rows = List.of(new DefaultLocationMatch(new Location("http", "example.com"), false));
		CheckableTableModel<LocationMatch> model = new CheckableTableModel<>(new LocationsTableModel(rows));

		assertEquals(Boolean.FALSE, model.getValueAt(0, 0));
		assertEquals("http://example.com", model.getValueAt(0, 1));
		model.setValueAt(Boolean.TRUE, 0, 0);
		assertEquals(Boolean.TRUE, model.getValueAt(0, 0));
		assertEquals(true, model.getRowAt(0).isEnabled());
	}
}
