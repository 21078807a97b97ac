/*
 * Runs the session window's views against a GUI context started once for the class. The tests
 * cover the sequence table and its keyword filter, the structure tree's host nodes, sorting hosts
 * by size and duration, the Encrypted group for tunnels under a structure filter, the Max Requests
 * limit, and listener cleanup on close. Each test builds its own three-transaction session with
 * session() and creates Swing parts inside invokeAndWait. Several tests queue an empty
 * invokeAndWait so that work already on the event queue runs before they read. Settings changed
 * through the shared CharlesContext, such as the transaction limit, are not reset by any test.
 */
package com.solsavo.gui.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;
import com.solsavo.gui.session.tables.SessionSequenceTable;
import com.solsavo.gui.session.tables.TransactionSearchFilter;
import com.solsavo.gui.session.trees.SessionTreeModel2;
import com.solsavo.gui.session.trees.SessionTreePanel;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelNodeComparators;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ProxyEventStatus;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under Xvfb, in the running GUI: the session window's views of a session with transactions to two
 * hosts, built the way AbstractSessionFrame builds them.
 */
class SessionViewsTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void context() throws Exception {
		// Started once; the tests rely on the CharlesContext and GUI context it sets up.
		TestContexts.startGui(home);
	}

	/**
	 * Three completed GETs, two to a.example and one to b.example, with start times one second
	 * apart from a fixed base so their order is stable.
	 */
	private static Session2 session() {
		Session2 session = new Session2();
		String[][] requests = { { "a.example", "/one" }, { "b.example", "/two" }, { "a.example", "/three" } };
		long time = 1_700_000_000_000L;
		for (String[] request : requests) {
			TransactionRecord transaction = new TransactionRecord();
			transaction.setMethod("GET");
			transaction.setProtocol("http");
			transaction.setHost(request[0]);
			transaction.setPort(80);
			transaction.setPath(request[1]);
			// time is increased before it is used, so the starts are base + 1000, + 2000 and +
			// 3000 ms.
			transaction.setStartTime(new Date(time += 1000));
			transaction.setStatus(ProxyEventStatus.COMPLETE);
			session.addTransaction(transaction);
		}
		return session;
	}

	@Test
	void sequenceFilterShowsOnlyMatchingRows() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Session2 session = session();

		JTable[] table = new JTable[1];
		AbstractSessionTreeSync[] sync = new AbstractSessionTreeSync[1];
		SwingUtilities.invokeAndWait(() -> {
			SessionSequenceTable source = new SessionSequenceTable(session, null);
			TransactionSearchFilter navigator = new TransactionSearchFilter(source);
			sync[0] = source;
			// The navigator's component is the table the user sees. Its rows are read through
			// convertRowIndexToModel because filtering can leave the view shorter than the model.
			table[0] = (JTable) navigator.getComponent();
			assertEquals(3, table[0].getRowCount(), "every transaction is a row");
			// the keyword filter of the sequence tab (AbstractSessionFrame.createKeywordFilter)
			source.setFilter(new NavigatorTextFilter(navigator, "B.EXAMPLE"));
		});
		// This empty task runs after anything the filter change queued, so the rows are read only
		// once the filter has taken effect.
		SwingUtilities.invokeAndWait(() -> {
		});

		List<String> paths = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table[0].getRowCount(); row++) {
				// Column -1 of the model is read as the TransactionRecord itself rather than a
				// cell value.
				TransactionRecord shown = (TransactionRecord) table[0].getModel().getValueAt(table[0].convertRowIndexToModel(row), -1);
				paths.add(shown.getHost() + shown.getPath());
			}
		});
		// "B.EXAMPLE" matches only the b.example transaction despite the difference in case.
		assertEquals(List.of("b.example/two"), paths);

		// Clearing through the sync interface, which is the same object as source, brings back all
		// three rows.
		SwingUtilities.invokeAndWait(() -> sync[0].setFilter(null));
		SwingUtilities.invokeAndWait(() -> assertEquals(3, table[0].getRowCount(), "clearing the filter brings every row back"));
	}

	@Test
	void structureViewShowsBothHosts() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Session2 session = session();

		List<String> hosts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// Built the way the session window builds its structure view: a tree model over the
			// session with a fresh SessionConfiguration, shown by a SessionTreePanel.
			SessionTreePanel navigator = new SessionTreePanel(new SessionTreeModel2(session, new SessionConfiguration()));
			TreeModel model = ((javax.swing.JTree) navigator.getComponent()).getModel();
			Object root = model.getRoot();
			for (int i = 0; i < model.getChildCount(root); i++) {
				Object child = model.getChild(root, i);
				// Only Host2 children are recorded; other root children are skipped.
				if (child instanceof Host2) {
					hosts.add(((Host2) child).getHostName());
				}
			}
		});
		// Sorted before comparing so the tree's own host order does not matter.
		hosts.sort(null);
		assertEquals(List.of("a.example", "b.example"), hosts);
	}

	@Test
	void sortByOrdersHostsByThatMeasure() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Session2 session = session();
		// a.example sends more and lasts longer, b.example receives more
		new TransactionCollector(transaction -> {
			// a.example requests are 5000 bytes against 10, and b.example responses are 9000
			// against 10. Every transaction lasts 10 ms, and a.example has two of them to
			// b.example's one.
			transaction.setRequestSize("a.example".equals(transaction.getHost()) ? 5000 : 10);
			transaction.setResponseSize("b.example".equals(transaction.getHost()) ? 9000 : 10);
			transaction.setEndTime(new Date(transaction.getStartTime().getTime() + 10));
		}).addAll(new ModelNode2[] { session });
		SessionTreeModel2[] source = new SessionTreeModel2[1];
		SwingUtilities.invokeAndWait(() -> source[0] = new SessionTreeModel2(session, new SessionConfiguration()));
		List<String> orders = new ArrayList<>();
		for (ModelNodeComparators sort : List.of(ModelNodeComparators.REQUEST_SIZE, ModelNodeComparators.RESPONSE_SIZE, ModelNodeComparators.DURATION)) {
			// Sorting runs off the event thread. The read that follows waits on the event thread
			// for the reordered model.
			source[0].sortChildren(session, sort.getComparator());
			SwingUtilities.invokeAndWait(() -> {
				TreeModel model = source[0].getModel();
				StringBuilder order = new StringBuilder();
				for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
					order.append(((Host2) model.getChild(model.getRoot(), i)).getHostName()).append(' ');
				}
				orders.add(order.toString().trim());
			});
		}
		// The larger total comes first each time: request size favours a.example (2 × 5000 against
		// 10), response size b.example (9000 against 2 × 10), and duration a.example.
		assertEquals(List.of("a.example b.example", "b.example a.example", "a.example b.example"), orders);
	}

	@Test
	void encryptedGroupDropsTunnelHiddenByTheFilter() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Session2 session = session();
		// Besides the three plain transactions, the session now has one tunnel, to c.example.
		session.addTransaction(tunnel("c.example"));
		SessionTreeModel2[] source = new SessionTreeModel2[1];
		SwingUtilities.invokeAndWait(() -> {
			source[0] = new SessionTreeModel2(session, new SessionConfiguration());
			// the structure filter hides the only tunnel, so the Encrypted group goes
			source[0].setFilter(node -> !(node instanceof Host2 host && "c.example".equals(host.getHostName())));
		});
		// a new tunnel brings the Encrypted group back
		session.addTransaction(tunnel("d.example"));
		// the model event reaches the tree through the event queue, which posts the change again
		SwingUtilities.invokeAndWait(() -> {
		});

		List<String> tunnels = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			TreeModel model = source[0].getModel();
			Object root = model.getRoot();
			for (int i = 0; i < model.getChildCount(root); i++) {
				Object group = model.getChild(root, i);
				// Root children that are not hosts are taken as groups, and each of their children
				// is read as a tunnel host.
				if (!(group instanceof Host2)) {
					for (int j = 0; j < model.getChildCount(group); j++) {
						tunnels.add(((Host2) model.getChild(group, j)).getHostName());
					}
				}
			}
		});
		// Only d.example appears: c.example stays hidden by the filter, and the group has come
		// back holding the new tunnel.
		assertEquals(List.of("d.example"), tunnels);
	}

	/**
	 * A CONNECT to port 443 flagged as a tunnel, which the test expects under a group rather than
	 * as a host at the root.
	 */
	private static TransactionRecord tunnel(String host) {
		TransactionRecord transaction = new TransactionRecord();
		transaction.setMethod("CONNECT");
		transaction.setProtocol("https");
		transaction.setHost(host);
		transaction.setPort(443);
		transaction.setPath("/");
		transaction.setTunnel(true);
		transaction.setStartTime(new Date());
		transaction.setStatus(ProxyEventStatus.COMPLETE);
		return transaction;
	}

	@Test
	void maxRequestsKeepsTheNewestTransactions() throws Exception {
		// A limit of two on the shared recording configuration; nothing sets it back afterwards.
		CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().setMaxTransactions(2);
		Session2 session = session();
		// the session window keeps its session within Max Requests
		SwingUtilities.invokeAndWait(() -> new SessionFrame(session));
		List<String> paths = new ArrayList<>();
		// The trim may happen after the frame is built, so the loop polls every 50 ms for up to
		// ten seconds until no more than two transactions remain.
		long end = System.currentTimeMillis() + 10_000;
		do {
			Thread.sleep(50);
			// A fresh collector on each pass gathers every transaction currently in the session.
			TransactionCollector collector = new TransactionCollector();
			collector.addAll(new ModelNode2[] { session });
			paths.clear();
			collector.getItems().forEach(t -> paths.add(t.getPath()));
		} while (paths.size() > 2 && System.currentTimeMillis() < end);
		paths.sort(null);
		// The oldest, /one, is dropped. The two later paths remain and are sorted here by name.
		assertEquals(List.of("/three", "/two"), paths);
	}

	@Test
	void closedSessionWindowStopsListening() throws Exception {
		UserInterfaceConfiguration config = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
		SessionConfiguration focus = CharlesGUIContext.getGUIContext().getSessionConfiguration();
		// Reads the private listener list by reflection to count the registrations on the GUI's
		// shared SessionConfiguration.
		Field listeners = SessionConfiguration.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		// the main window's first session window is made on the event thread
		SwingUtilities.invokeAndWait(() -> {
		});
		// Counted only after the empty task above, so the first session window's own registration
		// is already included.
		int before = ((List<?>) listeners.get(focus)).size();
		SessionFrame[] frame = new SessionFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new SessionFrame(new Session2()));
		// Runs the frame's own close action with a null event.
		SwingUtilities.invokeAndWait(() -> frame[0].getCloseAction().actionPerformed(null));
		assertTrue(frame[0].isClosed(), "File > Close closes the window");
		// After the close, flipping the auto-scroll setting must leave the frame's field
		// unchanged, and the listener count must be back to the figure taken before.
		boolean autoScroll = frame[0].autoScrollSequence;
		SwingUtilities.invokeAndWait(() -> config.setAutoScroll(!autoScroll));
		assertEquals(autoScroll, frame[0].autoScrollSequence, "the closed window no longer follows the settings");
		assertEquals(before, ((List<?>) listeners.get(focus)).size(), "nor listens to the host focus");
	}
}
