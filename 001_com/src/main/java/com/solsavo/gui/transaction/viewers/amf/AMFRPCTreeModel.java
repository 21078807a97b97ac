package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.elnera.AMFArray;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;
import com.xk72.amf.rpc.RpcMessage;

/**
 * Tree over an AMFMethodList: each RpcMessage is a "Method" row labelled by getName, with a
 * parameters child and a result child.
 */
final class AMFRPCTreeModel extends AmfTreeModel {

  AMFRPCTreeModel(AMFMethodList methods) {
    super(new PropertyNode("Methods", methods));
  }


  @Override
  protected final String getTypeName(Object value) {
    if(value instanceof RpcMessage) {
      return "Method";
    }
    return super.getTypeName(value);
  }


  @Override
  protected final Object formatValue(Object value) {
    if(value instanceof RpcMessage) {
      return ((RpcMessage)value).getName();
    }
    return super.formatValue(value);
  }


  @Override
  protected final Object createChild(Object parent, int index) {
    if(parent instanceof AMFMethodList) {
      return ((AMFMethodList)parent).get(index);
    } else if(parent instanceof RpcMessage) {
      switch(index) {
        case 0:
          return new PropertyNode("Parameters", ((RpcMessage)parent).getValue());
        case 1:
          Object result = ((RpcMessage)parent).getExtra();
          // AMF arrays of results get the plural label and an empty third argument; any other result gets a
          // single "Result" node.
          if(result instanceof AMFArray) {
            return new PropertyNode("Results", result, "");
          } else {
            return new PropertyNode("Result", result);
          }
      }
    }
    return super.createChild(parent, index);
  }


  @Override
  protected final int getChildCountOf(Object node) {
    if(node instanceof AMFMethodList) {
      return ((AMFMethodList)node).size();
    }
    if(node instanceof RpcMessage) {
      // Must match createChild, which handles only indexes 0 and 1 for a RpcMessage.
      return 2;
    }
    return super.getChildCountOf(node);
  }

}
