/*
 * Shows a list of RPC items as a tree. A "Methods" root wraps the list, and each item is a row
 * with a Parameters child plus optional Result and Error children. Those children hold JSON values
 * that the inherited JSON node handling renders. Item rows get the type "Method" and an empty
 * value column.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.solsavo.gui.transaction.viewers.rpc.RPCMethodList;
import com.solsavo.gui.transaction.viewers.rpc.RPCParameter;

public final class RpcMethodTreeModel extends JSONTreeTableModel {

	public RpcMethodTreeModel(RPCMethodList calls) {
		super(null);
		this.root = new PropertyNode("Methods", calls);
	}

	/**
	 * The method list, its methods and their rows are branches; below them the JSON nodes decide.
	 */
	@Override
	public boolean isLeaf(Object n) {
		while (n instanceof PropertyNode) {
			n = ((PropertyNode) n).getValue();
		}
		// After PropertyNodes are unwrapped, a null value is a leaf and the list and its items are
		// branches. Anything else follows the JSON model's rule.
		return n == null || !(n instanceof RPCMethodList || n instanceof RPCParameter) && super.isLeaf(n);
	}

	/**
	 * The built model's node for a parsed JSON value (as a primitive root's "value" child), or null.
	 */
	private Object toNode(Object value) {
		// Wrapping the value in a throwaway primitive root and taking child 0 gives it the node
		// class that createNode picks for a parented value.
		return value == null ? null : new PrimitiveValueNode(this, value).getChild(0);
	}

	@Override
	protected final String getTypeName(Object n) {
		if (n instanceof RPCParameter) {
			return "Method";
		}
		return super.getTypeName(n);
	}

	@Override
	protected final Object formatValue(Object n) {
		if (n instanceof RPCParameter) {
			return "";
		}
		return super.formatValue(n);
	}

	@Override
	protected final Object getChildOf(Object n, int aIndex) {
		if (n instanceof RPCMethodList) {
			return ((RPCMethodList) n).get(aIndex);
		} else if (n instanceof RPCParameter) {
			RPCParameter item = (RPCParameter) n;
			if (aIndex == 0) {
				return new PropertyNode("Parameters", toNode(item.getValue()));
			} else if (aIndex == 1 && item.getType() != null) {
				return new PropertyNode("Result", toNode(item.getType()));
			} else if (aIndex > 0 && item.getData() != null) {
				return new PropertyNode("Error", toNode(item.getData()));
			} else {
				return null;
			}
		} else {
			return super.getChildOf(n, aIndex);
		}
	}

	@Override
	protected final int getChildCountOf(Object n) {
		if (n instanceof RPCMethodList) {
			return ((RPCMethodList) n).size();
		} else if (n instanceof RPCParameter) {
			RPCParameter item = (RPCParameter) n;
			// A type adds a Result row and data adds an Error row. For example, both give 3
			// children: Parameters at 0, Result at 1 and Error at 2. Data alone puts Error at 1.
			if (item.getType() != null && item.getData() != null) {
				return 3;
			} else if (item.getType() == null && item.getData() == null) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return super.getChildCountOf(n);
		}
	}
}
