/*
 * Extends the JSON tree model to show JSON-RPC calls. The root is a "Methods" value over an
 * RPCMethodList, each list entry is a call, and each call has a Parameters child plus optional
 * Result and Error children. Other nodes fall through to the JSON model. childAt and childCountOf
 * must agree on how many children a call has.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.lib.ValueNode;
import com.solsavo.gui.transaction.viewers.rpc.RPCMethodList;
import com.solsavo.gui.transaction.viewers.rpc.RpcCallNode;

public final class JsonRpcTreeModel extends JsonTreeTableModel
{
  public JsonRpcTreeModel(RPCMethodList methodList)
  {
    super(new ValueNode("Methods", methodList));
  }

  @Override
  protected final String typeNameOf(Object node)
  {
    // Calls show the type "Method" and, through formatValue, an empty value cell.
    if (node instanceof RpcCallNode)
      return "Method";
    else
      return super.typeNameOf(node);
  }

  @Override
  protected final Object formatValue(Object value)
  {
    if (value instanceof RpcCallNode)
      return "";
    else
      return super.formatValue(value);
  }

  @Override
  protected final Object childAt(Object node, int i)
  {
    if (node instanceof RPCMethodList)
      return ((RPCMethodList)node).get(i);
    else if (node instanceof RpcCallNode)
    {
      RpcCallNode callNode = (RpcCallNode)node;
      // Parameters is always slot 0. Slot 1 is Result when there is one, otherwise Error. With
      // both set, the order is 0 Parameters, 1 Result, 2 Error; with only an error, 1 is Error.
      if (i == 0)
        return new ValueNode("Parameters", callNode.getParams());
      else if (i == 1 && callNode.getResult() != null)
        return new ValueNode("Result", callNode.getResult());
      else if (i > 0 && callNode.getError() != null)
        return new ValueNode("Error", callNode.getError());
      else
        return null;
    }
    else
      return super.childAt(node, i);
  }

  @Override
  protected final int childCountOf(Object node)
  {
    if (node instanceof RPCMethodList)
      return ((RPCMethodList)node).size();
    else if (node instanceof RpcCallNode)
    {
      RpcCallNode cn = (RpcCallNode) node;
      // Parameters is always counted, so a call has 3 children with both result and error, 1 with
      // neither, and 2 with one of them.
      if (cn.getResult() != null && cn.getError() != null)
        return 3;
      else if (cn.getResult() == null && cn.getError() == null)
        return 1;
      else
        return 2;
    }
    else
      return super.childCountOf(node);
  }
}
