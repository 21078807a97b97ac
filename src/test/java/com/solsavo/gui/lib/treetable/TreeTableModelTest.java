/*
 * Exercises TreeTableModel over a small DefaultTreeTableNode tree. The tests cover column names
 * and classes, child lookup and leaf tests, per-column cell values and editability, and the
 * TreeModelEvents sent to listeners. Each test builds a fresh tree with tree() and a fresh model,
 * so no state passes between tests. Event checks go through Recorder, which logs each callback's
 * kind and event in arrival order, so assertions can compare both the sequence and the payload.
 */
package com.solsavo.gui.lib.treetable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.jupiter.api.Test;

/**
 * The tree-table model base the viewers build on: columns, tree navigation over TreeNodes, cell
 * values of DefaultTreeTableNode rows, and the events it sends.
 */
class TreeTableModelTest {

	/**
	 * Keeps two parallel lists: kinds[i] names the callback that delivered events[i].
	 */
	private static final class Recorder implements TreeModelListener {
		final List<String> kinds = new ArrayList<>();
		final List<TreeModelEvent> events = new ArrayList<>();

		private void add(String kind, TreeModelEvent e) {
			kinds.add(kind);
			events.add(e);
		}

		@Override
		public void treeNodesChanged(TreeModelEvent e) {
			add("changed", e);
		}

		@Override
		public void treeNodesInserted(TreeModelEvent e) {
			add("inserted", e);
		}

		@Override
		public void treeNodesRemoved(TreeModelEvent e) {
			add("removed", e);
		}

		@Override
		public void treeStructureChanged(TreeModelEvent e) {
			add("structure", e);
		}
	}

	/**
	 * Builds root with children a and b and puts a1 under a. The second constructor argument gives
	 * a and b the values "1" and "2", which cellValues reads from column 1.
	 */
	private static DefaultTreeTableNode tree() {
		DefaultTreeTableNode root = new DefaultTreeTableNode("root");
		DefaultTreeTableNode a = new DefaultTreeTableNode("a", "1");
		DefaultTreeTableNode b = new DefaultTreeTableNode("b", "2");
		root.add(a);
		root.add(b);
		a.add(new DefaultTreeTableNode("a1", "3"));
		return root;
	}

	@Test
	void columnsAndNavigation() {
		DefaultTreeTableNode root = tree();
		TreeTableModel model = new TreeTableModel(root);
		model.addColumn("Name");
		model.addColumn("Value", String.class);

		assertEquals(2, model.getColumnCount());
		assertEquals("Name", model.getColumnName(0));
		// Column 0 reports TreeTableModel.class. An index past the two added columns, such as 5,
		// falls back to Object.class.
		assertEquals(TreeTableModel.class, model.getColumnClass(0));
		assertEquals(String.class, model.getColumnClass(1));
		assertEquals(Object.class, model.getColumnClass(5));

		assertSame(root, model.getRoot());
		assertEquals(2, model.getChildCount(root));
		Object a = model.getChild(root, 0);
		assertEquals("a", a.toString());
		assertEquals(1, model.getIndexOfChild(root, model.getChild(root, 1)));
		// A node that is not among root's children gives -1.
		assertEquals(-1, model.getIndexOfChild(root, new DefaultTreeTableNode("x")));
		assertFalse(model.isLeaf(a));
		assertTrue(model.isLeaf(model.getChild(root, 1)));
		// a plain object is a leaf without children
		assertEquals(0, model.getChildCount("text"));
	}

	@Test
	void cellValues() {
		DefaultTreeTableNode root = tree();
		TreeTableModel model = new TreeTableModel(root);
		model.addColumn("Name");
		model.addColumn("Value", String.class);
		DefaultTreeTableNode b = (DefaultTreeTableNode) model.getChild(root, 1);

		// Column 0 returns the node itself and column 1 its value "2"; column 2 was never added
		// and gives null.
		assertSame(b, model.getValueAt(b, 0));
		assertEquals("2", model.getValueAt(b, 1));
		assertNull(model.getValueAt(b, 2));
		// the tree column is editable (its editor hands mouse events to the tree), the others not
		assertTrue(model.isCellEditable(b, 0));
		assertFalse(model.isCellEditable(b, 1));
	}

	@Test
	void events() {
		DefaultTreeTableNode root = tree();
		TreeTableModel model = new TreeTableModel(root);
		model.addColumn("Name");
		Recorder recorder = new Recorder();
		model.addTreeModelListener(recorder);

		DefaultTreeTableNode c = new DefaultTreeTableNode("c", "4");
		root.add(c);
		// The tree is changed by hand and then announced, so the model forwards exactly what it is
		// told. The removal reports index 2, which is c's place after a and b.
		model.fireNodesInserted(new Object[] { root }, new Object[] { c });
		model.fireNodesRemoved(new Object[] { root }, new int[] { 2 }, new Object[] { c });
		model.fireNodesChanged(model, new Object[] { root });
		// reload and fireStructureChanged each send a structure event, making five in all.
		// events[3] comes from reload, and its path ends at the root.
		model.reload();
		model.fireStructureChanged();

		assertEquals(List.of("inserted", "removed", "changed", "structure", "structure"), recorder.kinds);
		assertArrayEquals(new int[] { 2 }, recorder.events.get(0).getChildIndices());
		assertSame(root, recorder.events.get(3).getTreePath().getLastPathComponent());

		// Once removed, the listener receives nothing more, so the count stays at five.
		model.removeTreeModelListener(recorder);
		model.reload();
		assertEquals(5, recorder.kinds.size());
	}

	@Test
	void setRootTellsListeners() {
		TreeTableModel model = new TreeTableModel(tree());
		Recorder recorder = new Recorder();
		model.addTreeModelListener(recorder);
		DefaultTreeTableNode other = new DefaultTreeTableNode("other");
		// setRoot alone sends exactly one structure event.
		model.setRoot(other);
		assertSame(other, model.getRoot());
		assertEquals(List.of("structure"), recorder.kinds);
	}
}
