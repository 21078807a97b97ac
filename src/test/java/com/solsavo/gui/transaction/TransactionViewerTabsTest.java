/*
 * Checks which body tabs a response panel offers and selects, and how single viewers and editors
 * render or write back data. Most tests build a completed response with response and show it in a
 * ResponsePanel from panel or from a hand-built viewer list, reading the tab titles with show.
 * Viewers that parse in the background are then polled, either with awaitText or with a deadline
 * loop that calls find. Tests that open Swing windows are skipped without a display. The other
 * tests work on models directly: multipart part values and their charsets, the Summary table's
 * sorting and tooltips, and whether a dropped TransactionViewerTabs can be garbage collected.
 */
package com.solsavo.gui.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solsavo.TestContexts;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors.AuthorizationEditor;
import com.solsavo.gui.transaction.editors.HeadersEditor;
import com.solsavo.gui.transaction.editors.multipart.MultipartBodyTreeModel;
import com.solsavo.gui.transaction.summary.SummaryPanel;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig;
import com.solsavo.gui.transaction.viewers.gen.TextViewer;
import com.solsavo.gui.transaction.viewers.json.JsonTextViewer;
import com.solsavo.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.solsavo.gui.transaction.viewers.protobuf.AbstractProtocolBuffersViewer;
import com.solsavo.gui.transaction.viewers.websocket.SelectAwareXHTMLPanel;
import com.solsavo.gui.transaction.viewers.websocket.WebSocketMessagesPanel;
import com.solsavo.gui.transaction.viewers.xml.XmlTextViewer;
import com.solsavo.gui.transaction.viewers.xml.XmlTreeViewer;
import com.solsavo.lib.multipart.MultipartParser;
import com.solsavo.lib.multipart.MultipartPart;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DynamicMessage;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xhtmlrenderer.render.Box;

/**
 * Under Xvfb: the body tabs a response gets, the one picked for it, and the "View As" setting
 * handed to the viewer of the tab; a viewer moved while it renders, and clicks in the WebSocket
 * messages.
 */
class TransactionViewerTabsTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void context() throws Exception {
		// Points the test context at the temporary directory once, before any test builds a
		// viewer.
		TestContexts.initIn(home);
	}

	/**
	 * Builds a finished GET response with the given Content-Type and body; the size is the body's
	 * length, so an empty body gives size 0.
	 */
	private static TransactionRecord response(String contentType, byte[] body) throws Exception {
		TransactionRecord transaction = new TransactionRecord();
		transaction.setMethod("GET");
		transaction.setProtocol("http");
		transaction.setHost("example.test");
		transaction.setPath("/body");
		HttpFields response = new HttpFields();
		// The header block holds only a status line and the content type, which is what the tab
		// choice is tested against.
		response.parse("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\n", false);
		transaction.setResponseHeader(response);
		transaction.setResponseBody(body);
		transaction.setResponseSize(body.length);
		transaction.setStatus(ProxyEventStatus.COMPLETE);
		return transaction;
	}

	/** Shows the response and returns its body tabs' titles, the selected one first. */
	private static List<String> show(ResponsePanel panel, TransactionRecord transaction) throws Exception {
		List<String> titles = new ArrayList<>();
		// Showing the transaction and reading the titles in one event-thread task ensures the
		// titles belong to this transaction.
		SwingUtilities.invokeAndWait(() -> {
			panel.showTransaction(transaction, TransactionSide.RESPONSE);
			JTabbedPane tabs = (JTabbedPane) panel.getComponent();
			// The selected title is added first and again at its own position, so it appears twice
			// in the returned list.
			titles.add(tabs.getTitleAt(tabs.getSelectedIndex()));
			for (int i = 0; i < tabs.getTabCount(); i++) {
				titles.add(tabs.getTitleAt(i));
			}
		});
		return titles;
	}

	/**
	 * Creates the panel on the event thread with the factory's full header and body viewer lists.
	 */
	private static ResponsePanel panel() throws Exception {
		ResponsePanel[] panel = new ResponsePanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new ResponsePanel(TransactionViewerFactory.createHeaderViewers(), TransactionViewerFactory.createBodyViewers()));
		return panel[0];
	}

	@Test
	void multipartEditStoresTextInThePartsCharset() throws Exception {
		// An empty stream gives a parser with no parts, so the one part added by hand becomes part
		// 0.
		MultipartParser body = new MultipartParser(new ByteArrayInputStream(new byte[0]), "multipart/form-data; boundary=x");
		body.addPart(new MultipartPart("a", "1".getBytes(StandardCharsets.UTF_8), "text/plain", null));
		MultipartBodyTreeModel model = new MultipartBodyTreeModel(body);
		// Column 3 is written with a non-ASCII string; the stored bytes, decoded as UTF-8, must
		// give the same string back.
		model.setValueAt("caf\u00e9", body.getPart(0), 3);
		assertEquals("caf\u00e9", new String((byte[]) body.getPart(0).getValue(), StandardCharsets.UTF_8));
	}

	@Test
	void multipartPartWithAnUnknownCharsetShowsItsValue() throws Exception {
		// The part declares charset x-user-defined while its bytes are UTF-8, and column 3 must
		// still return the original text.
		byte[] form = "--x\r\nContent-Disposition: form-data; name=\"a\"\r\nContent-Type: text/plain; charset=x-user-defined\r\n\r\ncaf\u00e9\r\n--x--\r\n".getBytes(StandardCharsets.UTF_8);
		MultipartParser body = new MultipartParser(new ByteArrayInputStream(form), "multipart/form-data; boundary=x");
		assertEquals("caf\u00e9", new MultipartTreeModel(body).getValueAt(body.getPart(0), 3));
	}

	@Test
	void javaScriptTabOnlyForJavaScript() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		ResponsePanel panel = panel();
		// The same HTML-like body is shown under three types that are not scripts, and none of
		// them may get a JavaScript tab.
		for (String type : List.of("text/html", "text/css", "text/plain")) {
			List<String> titles = show(panel, response(type, "<!DOCTYPE html><p>a{b:c}</p>".getBytes(StandardCharsets.UTF_8)));
			assertFalse(titles.contains("JavaScript"), type + ": " + titles);
		}
		List<String> titles = show(panel, response("application/javascript", "var x=1;".getBytes(StandardCharsets.UTF_8)));
		// Index 0 holds the selected title, so the JavaScript tab must be the one chosen, not
		// merely present.
		assertEquals("JavaScript", titles.get(0), titles.toString());
	}

	@Test
	void viewAsProtobufTypeDecodesBody() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		// Builds a message type in memory: package demo, message Person, one optional string field
		// name with number 1.
		FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("demo.proto").setPackage("demo")
			.addMessageType(DescriptorProto.newBuilder().setName("Person")
				.addField(FieldDescriptorProto.newBuilder().setName("name").setNumber(1)
					.setType(FieldDescriptorProto.Type.TYPE_STRING).setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)))
			.build();
		// Registers the descriptor set under demo.desc in the type registry the protobuf viewers
		// use, so demo.Person can be looked up by name.
		AbstractProtocolBuffersViewer.getTypeRegistry().addDescriptorSet("demo.desc",
			new ByteArrayInputStream(FileDescriptorSet.newBuilder().addFile(file).build().toByteArray()));
		// The same descriptor, built locally, encodes a Person named Ada as the response body.
		Descriptor person = FileDescriptor.buildFrom(file, new FileDescriptor[0]).findMessageTypeByName("Person");
		TransactionRecord transaction = response("application/x-protobuf",
			DynamicMessage.newBuilder(person).setField(person.findFieldByName("name"), "Ada").build().toByteArray());
		// Attaches a View As setting of PROTOBUF with type demo.Person under the property key
		// written out as a string.
		transaction.setProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY",
			new ViewerContentTypeConfig(ViewerContentType.PROTOBUF, "demo.Person", false, null));

		ResponsePanel panel = panel();
		assertTrue(show(panel, transaction).contains("Protobuf Text"));
		JTabbedPane tabs = (JTabbedPane) panel.getComponent();
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Protobuf Text")));

		// the viewer parses the body off the event thread, then shows it
		String text = awaitText(tabs::getSelectedComponent, 10_000, s -> s.contains("name"));
		// Waits up to 10 seconds for text containing name; String.valueOf turns a timeout's null
		// into the string null, so the assertion fails with a message instead of a
		// NullPointerException.
		assertEquals("name: \"Ada\"", String.valueOf(text).trim());
	}

	/** Tabs that nothing holds any more are not kept alive by the View As setting they follow. */
	@Test
	void droppedTabsAreNotKeptByTheViewAsSetting() throws Exception {
		// The tabs are built with an empty viewer list and never stored, so the weak reference is
		// the test's only reference to them.
		WeakReference<TransactionViewerTabs> tabs = new WeakReference<>(new TransactionViewerTabs(new ArrayList<>(), false));
		// Requests garbage collection up to 50 times, 20 ms apart, stopping as soon as the
		// reference clears; System.gc is only a request, so only the cleared reference proves
		// collection.
		for (int i = 0; i < 50 && tabs.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(tabs.get());
	}

	/** Leaving the Authentication editor writes a challenge without parameters back as it was. */
	@Test
	void bareChallengeIsKeptByTheAuthenticationEditor() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		TransactionRecord transaction = response("text/plain", new byte[0]);
		// A Negotiate challenge with no parameters is the case the editor must write back
		// unchanged.
		transaction.getResponseHeader().addField("WWW-Authenticate", "Negotiate");
		ResponsePanel[] panel = new ResponsePanel[1];
		// The panel gets only these two header editors and no body viewers.
		SwingUtilities.invokeAndWait(() -> panel[0] = new ResponsePanel(new ArrayList<>(List.of(new HeadersEditor(), new AuthorizationEditor())), new ArrayList<>()));
		show(panel[0], transaction);
		JTabbedPane tabs = (JTabbedPane) panel[0].getComponent();
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Authentication")));
		// the editor fills in its view in the background
		for (long deadline = System.currentTimeMillis() + 5_000; find(tabs.getSelectedComponent(), JTreeTable.class) == null && System.currentTimeMillis() < deadline;) {
			// Polls every 100 ms for up to 5 seconds until a JTreeTable appears in the
			// Authentication tab.
			Thread.sleep(100);
		}
		// Switching to Headers leaves the Authentication editor, and the header is read after
		// that.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Headers")));
		assertEquals("Negotiate", transaction.getResponseHeader().get("WWW-Authenticate"));
	}

	/** View As XML on an XML GET picks an XML tab; the SOAP tab needs a SOAP request. */
	@Test
	void viewAsXmlOnAGetShowsNoSoapTab() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		// The body is XML and the request is a GET, so nothing marks it as SOAP.
		TransactionRecord transaction = response("text/xml", "<?xml version=\"1.0\"?><a>b</a>".getBytes(StandardCharsets.UTF_8));
		transaction.setProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY",
			new ViewerContentTypeConfig(ViewerContentType.XML, null, false, null));
		List<String> titles = show(panel(), transaction);
		assertFalse(titles.contains("SOAP"), titles.toString());
		// Index 0 is the selected tab, whose title must start with XML.
		assertTrue(titles.get(0).startsWith("XML"), titles.toString());
	}

	/** Entities in an attribute and an ampersand in a comment show once, in the tree and in the text. */
	@Test
	void xmlAttributesAndCommentsShowTheirCharacters() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		// The comment holds a bare ampersand and the attribute holds the escaped &amp; and &lt;;
		// each must show once, unescaped.
		TransactionRecord transaction = response("application/xml", "<?xml version=\"1.0\"?><!-- a & b --><r t=\"x &amp; &lt;y\"/>".getBytes(StandardCharsets.UTF_8));
		XmlTreeViewer tree = new XmlTreeViewer();
		XmlTextViewer text = new XmlTextViewer();
		// Both viewers are used on their own, without a panel or window; display runs on the event
		// thread and each fills in its view later.
		SwingUtilities.invokeAndWait(() -> {
			tree.display(transaction, TransactionSide.RESPONSE);
			text.display(transaction, TransactionSide.RESPONSE);
		});
		// The text view must begin with the comment exactly as written.
		assertTrue(awaitText(text::getComponent, 5_000, s -> s.contains("<r")).startsWith("<!-- a & b -->"));
		List<Object> values = new ArrayList<>();
		// Polls every 100 ms for up to 5 seconds until the tree has rows; getRowCount is read
		// again on each step, so rows revealed by expanding one row are visited in the same pass.
		for (long deadline = System.currentTimeMillis() + 5_000; values.isEmpty() && System.currentTimeMillis() < deadline;) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				JTreeTable table = (JTreeTable) find(tree.getComponent(), JTreeTable.class);
				for (int i = 0; table != null && i < table.getRowCount(); i++) {
					table.getTree().expandRow(i);
					values.add(table.getValueAt(i, 2));
				}
			});
		}
		// Column 2 gives each row's value: the comment text with its spaces, an empty value for
		// element r, and the decoded attribute value.
		assertEquals(List.of(" a & b ", "", "x & <y"), values);
	}

	/** A viewer taken out of its window and put back while a render waits shows the content. */
	@Test
	void viewerRemovedAndAddedAgainShowsItsContent() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		TransactionRecord transaction = response("application/json", "{\"name\":\"Ada\"}".getBytes(StandardCharsets.UTF_8));
		JsonTextViewer viewer = new JsonTextViewer();
		JFrame frame = new JFrame();
		// A body of 300,001 array elements, about 600 KB, keeps the viewer busy rendering so that
		// the next display has to wait.
		TransactionRecord large = response("application/json", ("[" + "1,".repeat(300_000) + "1]").getBytes(StandardCharsets.UTF_8));
		SwingUtilities.invokeAndWait(() -> {
			frame.add(viewer.getComponent());
			frame.setSize(400, 300);
			frame.setVisible(true);
			viewer.display(large, TransactionSide.RESPONSE);
		});
		// Gives the large render 100 ms to start before the small one is queued.
		Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {
			// this render waits behind the large one, and the removal drops it
			viewer.display(transaction, TransactionSide.RESPONSE);
			// The component is removed and added back while the small render waits; validate lays
			// the frame out again.
			frame.remove(viewer.getComponent());
			frame.add(viewer.getComponent());
			frame.validate();
		});
		// Waits up to 5 seconds for the small body's text; the frame is disposed before the
		// assertion so a failure does not leave it open.
		String text = awaitText(viewer::getComponent, 5_000, s -> s.contains("Ada"));
		SwingUtilities.invokeAndWait(frame::dispose);
		assertTrue(String.valueOf(text).contains("Ada"), text);
	}

	/** A UTF-8 text body shows its characters, not its bytes read as ISO-8859-1. */
	@Test
	void utf8TextShowsItsCharacters() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		// The body is the UTF-8 encoding of café; decoded as ISO-8859-1, its two-byte é would show
		// as two characters.
		TransactionRecord transaction = response("text/plain", "caf\u00e9".getBytes(StandardCharsets.UTF_8));
		TextViewer viewer = new TextViewer();
		SwingUtilities.invokeAndWait(() -> viewer.display(transaction, TransactionSide.RESPONSE));
		// Any non-empty text ends the wait, and it must equal the original string.
		assertEquals("caf\u00e9", awaitText(viewer::getComponent, 5_000, s -> !s.isEmpty()));
	}

	/** A double click selects the message under it, and a click clears the selection. */
	@Test
	void doubleClickSelectsAWebSocketMessage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		TransactionRecord transaction = response("text/plain", new byte[0]);
		// Records one text message from the server on the transaction, with both timestamps set to
		// the current time.
		transaction.recordReceived(new WebSocketMessage(WebSocketMessage.Source.SERVER, new Date(), new Date(), WebSocketMessage.Type.TEXT, "hello there".getBytes(StandardCharsets.UTF_8)));
		WebSocketMessagesPanel messages = new WebSocketMessagesPanel();
		JFrame frame = new JFrame();
		SelectAwareXHTMLPanel[] panel = new SelectAwareXHTMLPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			// The transaction is the panel's only model, and the panel is shown in a visible frame
			// so it lays out its HTML.
			messages.setModels(new ModelNode2[] { transaction });
			frame.add(messages.getComponent());
			frame.setSize(400, 300);
			frame.setVisible(true);
			// The HTML panel is found by type inside the messages panel; it is the one that
			// receives the mouse events.
			panel[0] = (SelectAwareXHTMLPanel) find(messages.getComponent(), SelectAwareXHTMLPanel.class);
		});
		// the message's text, once the panel has laid it out
		Box[] content = new Box[1];
		// Polls for up to 5 seconds until the panel has a root box containing an element with
		// class content.
		for (long deadline = System.currentTimeMillis() + 5_000; content[0] == null && System.currentTimeMillis() < deadline;) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> content[0] = panel[0].getRootBox() == null ? null : contentBox(panel[0].getRootBox()));
		}
		String[] selected = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			// Points 5 pixels in from the content box's left edge at its vertical middle, so the
			// clicks land on the message text.
			int x = content[0].getAbsX() + 5, y = content[0].getAbsY() + content[0].getHeight() / 2;
			// Click count 2 with button 1 makes this a double click; dispatchEvent delivers it
			// straight to the panel without a real mouse.
			panel[0].dispatchEvent(new MouseEvent(panel[0], MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 2, false, MouseEvent.BUTTON1));
			selected[0] = panel[0].getSelectedText();
			// A single click at the same point must clear the selection, which reads back as an
			// empty string.
			panel[0].dispatchEvent(new MouseEvent(panel[0], MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			selected[1] = panel[0].getSelectedText();
			frame.dispose();
		});
		assertTrue(selected[0].contains("hello there"), selected[0]);
		assertEquals("", selected[1]);
	}

	/** Sorting the Summary table while its Total row is selected keeps that footer row selected. */
	@Test
	void summarySortsWithItsTotalRowSelected() throws Exception {
		// Two exchanges with 2-byte and 1-byte bodies; with the Total footer the table has rows 0
		// to 2.
		ModelNode2[] transactions = { response("text/plain", new byte[2]), response("text/plain", new byte[1]) };
		SummaryPanel summary = new SummaryPanel(null);
		Object[] selected = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			summary.setModels(transactions);
			JTable table = (JTable) find(summary.getComponent(), JTable.class);
			// Row 2 is the Total footer below the two exchanges.
			table.setRowSelectionInterval(2, 2);
			table.getRowSorter().toggleSortOrder(6);
			// Column 1 of the selected row reads Total only if the footer stayed selected through
			// the sort.
			selected[0] = table.getValueAt(table.getSelectedRow(), 1);
		});
		assertEquals("Total", selected[0]);
	}

	/** Sorted by Body, the Summary table's tooltip names the exchange shown in the row. */
	@Test
	void summaryTooltipNamesTheSortedRowsExchange() throws Exception {
		TransactionRecord small = response("text/plain", new byte[1]);
		// The 1-byte exchange gets its own path so that its toString differs from the other
		// exchange's.
		small.setPath("/small");
		ModelNode2[] transactions = { response("text/plain", new byte[2]), small };
		SummaryPanel summary = new SummaryPanel(null);
		String[] tip = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			summary.setModels(transactions);
			JTable table = (JTable) find(summary.getComponent(), JTable.class);
			// After sorting on column 6, the assertion expects the 1-byte exchange in view row 0.
			table.getRowSorter().toggleSortOrder(6);
			Rectangle cell = table.getCellRect(0, 1, true);
			// A synthetic move event one pixel inside cell (0, 1) asks the table for the tooltip
			// it would show there.
			tip[0] = table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 1, cell.y + 1, 0, false));
		});
		assertEquals(small.toString(), tip[0]);
	}

	/**
	 * Depth-first over the rendered box tree, returning the first box whose element has class
	 * content, or null when there is none.
	 */
	private static Box contentBox(Box box) {
		if (box.getElement() != null && box.getElement().getAttribute("class").equals("content")) {
			return box;
		}
		for (int i = 0; i < box.getChildCount(); i++) {
			Box found = contentBox(box.getChild(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first component that is an instance of type, checking c
	 * itself first, or null when none matches.
	 */
	private static Component find(Component c, Class<?> type) {
		if (type.isInstance(c)) {
			return c;
		}
		if (c instanceof Container container) {
			for (Component child : container.getComponents()) {
				Component found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Reads the component's text on the event thread until done accepts it or the time is up. */
	private static String awaitText(Supplier<Component> component, long millis, Predicate<String> done) throws Exception {
		// Polls every 100 ms; on timeout the last text read is returned even if done rejected it,
		// and null if no text component was ever found.
		String[] text = new String[1];
		long deadline = System.currentTimeMillis() + millis;
		while ((text[0] == null || !done.test(text[0])) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> text[0] = text(component.get()));
		}
		return text[0];
	}

	/**
	 * Returns the text of the first JTextComponent found depth-first, or null; a text component
	 * with empty text still ends the search.
	 */
	private static String text(Component c) {
		if (c instanceof JTextComponent t) {
			return t.getText();
		}
		if (c instanceof Container container) {
			for (Component child : container.getComponents()) {
				String s = text(child);
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}
}
