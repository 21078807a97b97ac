package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.amf.AMFResults;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;
import com.xk72.amf.rpc.Message2;

/**
 * Tree over an AMFMethodList: each Message2 is a "Method" row labelled by getName, with a
 * parameters child and a result child.
 */
final class AMFRPCTreeModel extends AmfTreeModel {

  AMFRPCTreeModel(AMFMethodList methods) {
    super(new PropertyNode("Methods", methods));
  }


  @Override
  protected final String getTypeName(Object value) {
    if(value instanceof Message2) {
      return "Method";
    }
    return super.getTypeName(value);
  }


  @Override
  protected final Object formatValue(Object value) {
    if(value instanceof Message2) {
      return ((Message2)value).getName();
    }
    return super.formatValue(value);
  }


  @Override
  protected final Object createChild(Object parent, int index) {
    if(parent instanceof AMFMethodList) {
      return ((AMFMethodList)parent).get(index);
    } else if(parent instanceof Message2) {
      switch(index) {
        case 0:
          return new PropertyNode("Parameters", ((Message2)parent).getBody());
        case 1:
          Object result = ((Message2)parent).getResult();
          // AMFResults get the plural label and an empty third argument; any other result gets a
          // single "Result" node.
          if(result instanceof AMFResults) {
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
    if(node instanceof Message2) {
      // Must match createChild, which handles only indexes 0 and 1 for a Message2.
      return 2;
    }
    return super.getChildCountOf(node);
  }

}
