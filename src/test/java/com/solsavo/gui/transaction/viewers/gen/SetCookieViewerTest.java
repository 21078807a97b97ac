/*
 * Parses one Set-Cookie header, builds the Set Cookie viewer's tree-table model from it, and walks
 * the root, category, cookie and attribute rows. It checks which column draws the tree and what
 * the Value column reports.
 */
package com.solsavo.gui.transaction.viewers.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Set Cookie tab: only the Name column draws the tree, and the Value column shows each cookie's
 * value and attribute values.
 */
class SetCookieViewerTest {

	@Test
	void valueColumnShowsCookieAndAttributeValues() {
		TreeTableModel model = new SetCookieViewer().buildTreeModel(List.of(SetCookie.parse("sid=abc123; Path=/; Max-Age=3600")));

		// A column reporting TreeTableModel as its class is the one that draws the tree, so column
		// 1 must report some other class.
		assertEquals(TreeTableModel.class, model.getColumnClass(0));
		assertNotEquals(TreeTableModel.class, model.getColumnClass(1));
		Object permanent = model.getChild(model.getRoot(), 0);
		assertEquals("Permanent Cookies", permanent.toString());
		Object cookie = model.getChild(permanent, 0);
		assertEquals("sid", cookie.toString());
		assertEquals("abc123", model.getValueAt(cookie, 1));
		// Max Age is expected as the cookie's first child even though Path comes first in the
		// header, so attribute rows do not simply follow header order.
		Object maxAge = model.getChild(cookie, 0);
		assertEquals("Max Age", maxAge.toString());
		assertEquals("3600", model.getValueAt(maxAge, 1));
	}
}
