/*
 * Builds one JSON-RPC call by hand and wraps it in an RPCMethodList. The call has its name, its
 * parameter object and, through setType, the object that is read back as its result. The test then
 * checks the tree model's rows: the method row, its Parameters and Result children, and the JSON
 * rows beneath them.
 */
package com.solsavo.gui.transaction.viewers.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solsavo.gui.transaction.viewers.rpc.RPCMethodList;
import com.solsavo.gui.transaction.viewers.rpc.RPCParameter;
import com.xk72.json.OrderedJsonObject;

import org.junit.jupiter.api.Test;

/**
 * The JSON-RPC tab's model shows each call as a method row with its parameters and result, the
 * JSON below them as rows of the JSON tree model.
 */
class RpcMethodTreeModelTest {

	@Test
	void methodRowHoldsParametersAndResult() throws Exception {
		RPCParameter call = new RPCParameter();
		call.setName("add");
		call.setValue(new OrderedJsonObject("{\"a\":1,\"b\":2}"));
		call.setType(new OrderedJsonObject("{\"sum\":3}"));
		RPCMethodList calls = new RPCMethodList();
		calls.add(call);
		RpcMethodTreeModel model = new RpcMethodTreeModel(calls);

		Object root = model.getRoot();
		assertEquals(1, model.getChildCount(root));
		Object method = model.getChild(root, 0);
		assertEquals("add", model.getValueAt(method, 0).toString());
		// On the method row, column 1 holds the kind of row, while the JSON rows below carry their
		// value in column 2.
		assertEquals("Method", model.getValueAt(method, 1));
		assertEquals(2, model.getChildCount(method));

		Object params = model.getChild(method, 0);
		assertEquals("Parameters", params.toString());
		assertFalse(model.isLeaf(params));
		// The summary counts the object's keys: a and b give Object [2].
		assertEquals("Object [2]", model.getValueAt(params, 1));
		// Child 1 is b, the second key as written, so row order follows the key order kept by
		// OrderedJsonObject.
		Object b = model.getChild(params, 1);
		assertEquals("b", b.toString());
		// String.valueOf is used because the value cell may hold a number object rather than a
		// string.
		assertEquals("2", String.valueOf(model.getValueAt(b, 2)));

		Object result = model.getChild(method, 1);
		assertEquals("Result", result.toString());
		assertEquals("3", String.valueOf(model.getValueAt(model.getChild(result, 0), 2)));
	}
}
