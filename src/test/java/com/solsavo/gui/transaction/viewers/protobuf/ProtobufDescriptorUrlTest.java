/*
 * Builds protobuf descriptors in code and either serves them from a loopback HTTP server or
 * registers them directly. A response whose Content-Type names the message type then goes through
 * ProtobufViewerFactory: resolveMessageParams reads the header, and parseMessage decodes the body
 * into a ParseResult. That one result backs the text formatter, the read-only ProtobufTreeModel
 * and the editable ProtobufEditorTreeModel. All tests share one temporary home that is set up once
 * before any of them.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solsavo.TestContexts;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersEditorPopupMenu;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.DescriptorProtos.MessageOptions;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.solsavo.gui.transaction.editors.protobuf.ProtobufEditorTreeModel;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 28: a binary protobuf body whose Content-Type names its message type and, with desc=, the URL
 * of a descriptor set is fetched, decoded with that descriptor, and shown as text and as a tree.
 * The tree editor saves an edited value. Under Xvfb.
 */
class ProtobufDescriptorUrlTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void context() throws Exception {
		// Sets up the program context inside the temporary folder once, for every test in the
		// class.
		TestContexts.initIn(home);
	}

	@Test
	void descriptorFromDescUrlDecodesBody() throws Exception {
		// An assumption, not an assertion: without a display the test is reported as skipped
		// rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the viewers build Swing components: needs a display (Xvfb)");

		// One file in package shop with a message Order that holds a string field item (number 1)
		// and an int32 field count (number 2). The package makes the full name shop.Order, which
		// the Content-Type below has to name.
		FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("shop.proto").setPackage("shop")
			.addMessageType(DescriptorProto.newBuilder().setName("Order")
				.addField(FieldDescriptorProto.newBuilder().setName("item").setNumber(1)
					.setType(FieldDescriptorProto.Type.TYPE_STRING).setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL))
				.addField(FieldDescriptorProto.newBuilder().setName("count").setNumber(2)
					.setType(FieldDescriptorProto.Type.TYPE_INT32).setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)))
			.build();
		// The serialized FileDescriptorSet is what the server hands out; only its URL travels in
		// the response header.
		byte[] descriptorSet = FileDescriptorSet.newBuilder().addFile(file).build().toByteArray();
		// The test builds its own Descriptor from the same proto, with no dependencies, only to
		// encode the body that the viewer must decode.
		Descriptor order = FileDescriptor.buildFrom(file, new FileDescriptor[0]).findMessageTypeByName("Order");
		// Encodes item tea and count 3, the values that the text and tree checks look for.
		byte[] body = DynamicMessage.newBuilder(order)
			.setField(order.findFieldByName("item"), "tea")
			.setField(order.findFieldByName("count"), 3)
			.build().toByteArray();

		// Port 0 lets the system pick a free loopback port, and backlog 0 takes the system
		// default; the real port is read back from getAddress when the URL is formed.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/shop.desc", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// The declared length matches the bytes written, so the exchange sends a fixed-length
			// body.
			exchange.sendResponseHeaders(200, descriptorSet.length);
			exchange.getResponseBody().write(descriptorSet);
			exchange.close();
		});
		server.start();
		try {
			// The URL names localhost while the server is bound to the loopback address; the
			// viewer fetches the descriptor set from here.
			String url = "http://localhost:" + server.getAddress().getPort() + "/shop.desc";
			TransactionRecord transaction = new TransactionRecord();
			transaction.setMethod("GET");
			transaction.setProtocol("http");
			transaction.setHost("example.test");
			transaction.setPath("/order");
			HttpFields response = new HttpFields();
			// The desc value is quoted because a URL's colon and slashes are not allowed in an
			// unquoted header parameter value. messageType gives the full name shop.Order, which
			// has to match the descriptor's package and message name.
			response.parse("HTTP/1.1 200 OK\r\nContent-Type: application/x-protobuf; messageType=shop.Order; desc=\"" + url + "\"\r\n", false);
			transaction.setResponseHeader(response);
			transaction.setResponseBody(body);
			transaction.setResponseSize(body.length);
			transaction.setStatus(ProxyEventStatus.COMPLETE);

			ProtobufViewerFactory viewer = new ProtobufViewerFactory();
			assertTrue(viewer.canView(transaction, TransactionSide.RESPONSE));
			// The two calls run in this order because parseMessage takes the parameters that
			// resolveMessageParams read from the response headers.
			ParseResult result = viewer.parseMessage(transaction, TransactionSide.RESPONSE, viewer.resolveMessageParams(transaction, TransactionSide.RESPONSE));

			// A null error means no failure was recorded while fetching the set and decoding the
			// body.
			assertNull(result.getError());
			assertEquals("shop.Order", result.getDescriptor().getFullName());
			String text = AbstractProtobufTextViewer.formatMessages(result.getMessages());
			// The failure message carries the whole formatted text, so a mismatch shows what was
			// actually produced.
			assertTrue(text.contains("item: \"tea\"") && text.contains("count: 3"), text);

			ProtobufTreeModel tree = new ProtobufTreeModel(result);
			Object root = tree.getRoot();
			// The root stands for the Order message itself, so its two children are the fields
			// item and count, in field-number order.
			assertEquals(2, tree.getChildCount(root));
			Object item = tree.getChild(root, 0);
			assertEquals("item", item.toString());
			// Column 2 holds the field's value, while toString gives the field name shown in
			// column 0.
			assertEquals("tea", tree.getValueAt(item, 2));

			// the tree editor writes an edited value back into the message it saves
			ProtobufEditorTreeModel editor = new ProtobufEditorTreeModel(result);
			// The editor model is built from the same ParseResult, so it starts from the decoded
			// tea and 3.
			Object editRoot = editor.getRoot();
			Object count = editor.getChild(editRoot, 1);
			assertTrue(editor.isCellEditable(count, 2));
			// The value arrives as the string 7 and has to be stored as an int32. The assertion
			// below compares against a boxed Integer 7, so keeping the string or a Long would fail
			// it.
			editor.setValueAt("7", count, 2);
			// The editor's root is the field source for the whole message, and its getValue
			// returns the message rebuilt with the edit.
			Message saved = (Message) ((ProtobufFieldSource) editRoot).getValue();
			// item is checked as well, so the edit must leave the other field as it was decoded.
			assertEquals("tea", saved.getField(saved.getDescriptorForType().findFieldByName("item")));
			assertEquals(7, saved.getField(saved.getDescriptorForType().findFieldByName("count")));
		} finally {
			server.stop(0);
		}
	}

	/** Two files of the set import the same third file; both importers resolve its types. */
	@Test
	void descriptorSetWithSharedImportDecodesBothImporters() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the viewers build Swing components: needs a display (Xvfb)");

		// One field builder is used in both Price and Refund. Each gets an amount field, number 1,
		// typed by .shop.Money, whose leading dot makes the name fully qualified rather than
		// relative to the package.
		FieldDescriptorProto.Builder amount = FieldDescriptorProto.newBuilder().setName("amount").setNumber(1)
			.setType(FieldDescriptorProto.Type.TYPE_MESSAGE).setTypeName(".shop.Money").setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL);
		// money.proto is the shared import: price.proto and refund.proto each depend on it, and
		// order.proto depends on both of them.
		FileDescriptorProto money = FileDescriptorProto.newBuilder().setName("money.proto").setPackage("shop")
			.addMessageType(DescriptorProto.newBuilder().setName("Money")
				.addField(FieldDescriptorProto.newBuilder().setName("cents").setNumber(1)
					.setType(FieldDescriptorProto.Type.TYPE_INT32).setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)))
			.build();
		FileDescriptorProto price = FileDescriptorProto.newBuilder().setName("price.proto").setPackage("shop").addDependency("money.proto")
			.addMessageType(DescriptorProto.newBuilder().setName("Price").addField(amount)).build();
		FileDescriptorProto refund = FileDescriptorProto.newBuilder().setName("refund.proto").setPackage("shop").addDependency("money.proto")
			.addMessageType(DescriptorProto.newBuilder().setName("Refund").addField(amount)).build();
		FileDescriptorProto order = FileDescriptorProto.newBuilder().setName("order.proto").setPackage("shop")
			.addDependency("price.proto").addDependency("refund.proto")
			.addMessageType(DescriptorProto.newBuilder().setName("Order")
				.addField(FieldDescriptorProto.newBuilder().setName("price").setNumber(1)
					.setType(FieldDescriptorProto.Type.TYPE_MESSAGE).setTypeName(".shop.Price").setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL))
				.addField(FieldDescriptorProto.newBuilder().setName("refund").setNumber(2)
					.setType(FieldDescriptorProto.Type.TYPE_MESSAGE).setTypeName(".shop.Refund").setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)))
			.build();
		// Each file is added ahead of the files it imports, order first and money last. Building
		// the files strictly in list order would therefore reach imports that are not yet built.
		byte[] descriptorSet = FileDescriptorSet.newBuilder().addFile(order).addFile(price).addFile(refund).addFile(money).build().toByteArray();
		// order { price { amount { cents: 5 } } refund { amount { cents: 7 } } }, on the wire
		byte[] body = { 0x0a, 0x04, 0x0a, 0x02, 0x08, 0x05, 0x12, 0x04, 0x0a, 0x02, 0x08, 0x07 };

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Unlike the first test's server, this one sets no Content-Type on the descriptor
		// response.
		server.createContext("/shop.desc", exchange -> {
			exchange.sendResponseHeaders(200, descriptorSet.length);
			exchange.getResponseBody().write(descriptorSet);
			exchange.close();
		});
		server.start();
		try {
			TransactionRecord transaction = new TransactionRecord();
			transaction.setMethod("GET");
			transaction.setProtocol("http");
			transaction.setHost("example.test");
			transaction.setPath("/order");
			HttpFields response = new HttpFields();
			response.parse("HTTP/1.1 200 OK\r\nContent-Type: application/x-protobuf; messageType=shop.Order; desc=\"http://localhost:"
				+ server.getAddress().getPort() + "/shop.desc\"\r\n", false);
			transaction.setResponseHeader(response);
			transaction.setResponseBody(body);
			transaction.setResponseSize(body.length);
			transaction.setStatus(ProxyEventStatus.COMPLETE);

			ProtobufViewerFactory viewer = new ProtobufViewerFactory();
			ParseResult result = viewer.parseMessage(transaction, TransactionSide.RESPONSE, viewer.resolveMessageParams(transaction, TransactionSide.RESPONSE));
			String text = AbstractProtobufTextViewer.formatMessages(result.getMessages());
			// Both cents values must appear, one reached through Price and one through Refund, so
			// a Money type that resolves for only one importer fails the check.
			assertTrue(text.contains("cents: 5") && text.contains("cents: 7"), text);
		} finally {
			server.stop(0);
		}
	}

	/** The tree editor's menu on a map field offers Add Entry, which adds one. */
	@Test
	void editorMenuOnMapFieldAddsEntry() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the viewers build Swing components: needs a display (Xvfb)");
		// A shared builder for string fields; clone() gives key and value their own copies, so
		// setting the name and number on one leaves the other alone.
		FieldDescriptorProto.Builder scalar = FieldDescriptorProto.newBuilder().setType(FieldDescriptorProto.Type.TYPE_STRING).setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL);
		// A map field in the form protobuf encodes it: a repeated field tags of the nested type
		// TagsEntry, which is marked as a map entry and has key 1 and value 2.
		FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("tags.proto").setPackage("tags")
			.addMessageType(DescriptorProto.newBuilder().setName("Item")
				.addField(FieldDescriptorProto.newBuilder().setName("tags").setNumber(1).setType(FieldDescriptorProto.Type.TYPE_MESSAGE)
					.setTypeName(".tags.Item.TagsEntry").setLabel(FieldDescriptorProto.Label.LABEL_REPEATED))
				.addNestedType(DescriptorProto.newBuilder().setName("TagsEntry").setOptions(MessageOptions.newBuilder().setMapEntry(true))
					.addField(scalar.clone().setName("key").setNumber(1)).addField(scalar.clone().setName("value").setNumber(2))))
			.build();
		// The descriptor set goes straight into the viewers' type registry under the name
		// tags.desc instead of being fetched, so the Content-Type below carries only messageType.
		AbstractProtocolBuffersViewer.getTypeRegistry().addDescriptorSet("tags.desc",
			new ByteArrayInputStream(FileDescriptorSet.newBuilder().addFile(file).build().toByteArray()));
		// Only the response header and body are set; this test needs no method, host or status.
		TransactionRecord transaction = new TransactionRecord();
		HttpFields response = new HttpFields();
		response.parse("HTTP/1.1 200 OK\r\nContent-Type: application/x-protobuf; messageType=tags.Item\r\n", false);
		transaction.setResponseHeader(response);
		transaction.setResponseBody(new byte[] { 0x0a, 0x06, 0x0a, 0x01, 'k', 0x12, 0x01, 'v' }); // tags { "k": "v" }
		ProtobufViewerFactory viewer = new ProtobufViewerFactory();
		// The popup menu works on a JTreeTable, so the editor model built from the parse result is
		// wrapped in one.
		JTreeTable table = new JTreeTable(new ProtobufEditorTreeModel(viewer.parseMessage(transaction, TransactionSide.RESPONSE, viewer.resolveMessageParams(transaction, TransactionSide.RESPONSE))));
		// Expanding the message row makes row 1 its first field, the tags map.
		table.getTree().expandRow(0);
		// An anonymous subclass gives the test a method that calls the menu's prepare from inside
		// the menu's own type.
		var menu = new ProtocolBuffersEditorPopupMenu(transaction) {
			void openOnRow1() {
				// y is one row height plus one pixel, just inside the second row, so the menu is
				// prepared for the tags row and not for the root.
				prepare(table, 0, table.getRowHeight() + 1);
			}
		};
		// The node is taken before the click, so its child count can be read on the same object
		// afterwards.
		ProtobufMessageNode tags = (ProtobufMessageNode) table.getValueAt(1, 0);
		menu.openOnRow1();
		// Clicks every menu item labelled Add Entry; the pattern match binds the item as a
		// JMenuItem so doClick can be called on it.
		for (Component item : menu.getComponents()) {
			if (item instanceof JMenuItem add && "Add Entry".equals(add.getText())) {
				add.doClick();
			}
		}
		// The one entry already in the body plus the one just added.
		assertEquals(2, tags.getChildCount());
	}
}
