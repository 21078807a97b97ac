/*
 * Drives the response panel and the JSON tree editor and checks what they show. The first test
 * builds a completed JSON response and shows it in a ResponsePanel made from the factory's header
 * and body viewers. It then selects the JSON tab, polls until find locates a JTreeTable in it, and
 * reads the root's children and the renderer's icons. The other two tests work on an
 * EditableJSONTreeTableModel directly: one copies two array rows to a private Clipboard and pastes
 * them, and the other moves an element and reads the rows that follow. The @BeforeAll step runs
 * once before the tests and points the test context at the temporary directory.
 */
package com.solsavo.gui.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solsavo.TestContexts;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors.json.EditableJSONTreeTableModel;
import com.solsavo.gui.transaction.editors.json.JSONTransferHandler;
import com.solsavo.gui.transaction.viewers.json.JSONArrayNode;
import com.solsavo.gui.transaction.viewers.json.JsonTreeNode;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Clipboard;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeModel;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under Xvfb: the response tabs chosen for a JSON response include the JSON viewer, and it shows
 * the parsed members of the body.
 */
class JsonResponseViewerTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void context() throws Exception {
		TestContexts.initIn(home);
	}

	@Test
	void jsonResponseShowsJsonViewerWithMembers() throws Exception {
		// The test builds Swing windows that need a display, so without one it is skipped rather
		// than failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");

		TransactionRecord transaction = new TransactionRecord();
		transaction.setMethod("GET");
		transaction.setProtocol("http");
		transaction.setHost("example.test");
		transaction.setPath("/data");
		HttpFields response = new HttpFields();
		// Only a status line and a Content-Type are parsed; the JSON content type is what the
		// panel has to offer a JSON tab for.
		response.parse("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n", false);
		transaction.setResponseHeader(response);
		byte[] body = "{\"name\":\"charles\",\"count\":2,\"list\":[1]}".getBytes(StandardCharsets.UTF_8);
		transaction.setResponseBody(body);
		// The size is the byte length of the body, 39 bytes for this object.
		transaction.setResponseSize(body.length);
		transaction.setStatus(ProxyEventStatus.COMPLETE);

		// One-element arrays let lambdas run on the event thread hand results back, since a lambda
		// can capture only effectively final locals.
		ResponsePanel[] panel = new ResponsePanel[1];
		// invokeAndWait blocks this thread until the panel exists and has been given the
		// transaction.
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new ResponsePanel(TransactionViewerFactory.createHeaderViewers(), TransactionViewerFactory.createBodyViewers());
			panel[0].showTransaction(transaction, com.solsavo.model.TransactionSide.RESPONSE);
		});

		List<String> titles = new ArrayList<>();
		JTabbedPane[] jsonTabs = new JTabbedPane[1];
		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane tabs = (JTabbedPane) panel[0].getComponent();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				titles.add(tabs.getTitleAt(i));
				// Selecting the JSON tab makes its viewer the selected component, and the tab pane
				// is kept so it can be polled below.
				if ("JSON".equals(tabs.getTitleAt(i))) {
					tabs.setSelectedIndex(i);
					jsonTabs[0] = tabs;
				}
			}
		});
		assertTrue(titles.contains("JSON"), "tabs " + titles);

		// the viewer parses the body off the event thread, then shows it
		JTreeTable table = null;
		// Polls every 100 ms for up to 10 seconds, searching the selected tab on the event thread
		// each time; null means the tree is not shown yet.
		long deadline = System.currentTimeMillis() + 10_000;
		while (table == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			JTreeTable[] found = new JTreeTable[1];
			SwingUtilities.invokeAndWait(() -> found[0] = find(jsonTabs[0].getSelectedComponent()));
			table = found[0];
		}
		assertNotNull(table, "JSON tree shown");

		TreeModel model = table.getTree().getModel();
		List<String> members = new ArrayList<>();
		Object root = model.getRoot();
		// Collects only the root's direct children as strings; the assertions below expect index 0
		// to be name and index 2 to be list, the body's key order.
		for (int i = 0; i < model.getChildCount(root); i++) {
			members.add(String.valueOf(model.getChild(root, i)));
		}
		assertTrue(members.stream().anyMatch(m -> m.contains("name")), "members " + members);
		assertTrue(members.stream().anyMatch(m -> m.contains("count")), "members " + members);
		// object and array members carry the JSON tree icons, leaves none
		JTree tree = table.getTree();
		// The list member is rendered with leaf set to false, and it must carry the array icon
		// loaded from the viewers set.
		Object list = model.getChild(root, 2);
		assertEquals(IconLoader.loadIcon("json-array", "viewers"), ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, list, false, false, false, 0, false)).getIcon());
		// Child 0, the string member, is rendered as a leaf and must come back with no icon.
		assertNull(((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, model.getChild(root, 0), false, false, true, 0, false)).getIcon());
	}

	@Test
	void pastedNodesKeepTheirOrder() throws Exception {
		// Needs no display: the table is built and used directly on the test thread and never put
		// in a window.
		JTreeTable table = new JTreeTable(new EditableJSONTreeTableModel(new JSONArray("[1,2,3]")));
		JSONTransferHandler handler = new JSONTransferHandler();
		table.setTransferHandler(handler);
		JSONArrayNode root = (JSONArrayNode) table.getTree().getModel().getRoot();
		table.getTree().expandRow(0);
		// Expanding row 0 shows the three elements; if the root row is visible they start at row
		// 1, otherwise at row 0.
		int first = table.getTree().isRootVisible() ? 1 : 0;
		// Selects the first two elements, values 1 and 2, and copies them to a private Clipboard,
		// leaving the system clipboard untouched.
		table.setRowSelectionInterval(first, first + 1);
		Clipboard clipboard = new Clipboard("test");
		handler.exportToClipboard(table, clipboard, TransferHandler.COPY);
		// Pasting with the third element selected must append 1 and 2 after it in their copied
		// order, giving [1,2,3,1,2].
		table.setRowSelectionInterval(first + 2, first + 2);
		assertTrue(handler.importData(new TransferHandler.TransferSupport(table, clipboard.getContents(null))));
		assertEquals("[1,2,3,1,2]", root.getArray().toString());
	}

	/** Moving an array element down in the JSON editor keeps the tree's rows in step with the array. */
	@Test
	void movingAnArrayElementKeepsItsRows() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		List<String> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			EditableJSONTreeTableModel model = new EditableJSONTreeTableModel(new JSONArray("[1,2,3]"));
			JTree tree = new JTreeTable(model).getTree();
			((JsonTreeNode) model.getChild(model.getRoot(), 0)).moveDown();
			// The loop starts at row 1, past the root row; column 2 gives each element's value,
			// which after moving the first one down must read 2, 1, 3.
			for (int i = 1; i < tree.getRowCount(); i++) {
				rows.add(String.valueOf(model.getValueAt(tree.getPathForRow(i).getLastPathComponent(), 2)));
			}
		});
		assertEquals(List.of("2", "1", "3"), rows);
	}

	/**
	 * Depth-first search that returns the first JTreeTable, checking c itself first, or null when
	 * there is none.
	 */
	private static JTreeTable find(Component c) {
		if (c instanceof JTreeTable t) {
			return t;
		}
		if (c instanceof Container container) {
			for (Component child : container.getComponents()) {
				JTreeTable t = find(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
