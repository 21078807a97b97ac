/*
 * Presents a list of RPC methods as a tree: the root node labelled Methods wraps the list, each
 * method in it is a child, and each method has two children, its parameters and its result. Values
 * that are neither a method list nor a method fall through to the general AMF model for labels,
 * display values and children.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.viewers.lib.ValueNode;
import com.elnera.AmfCollection;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;
import com.xk72.amf.rpc.RpcMessage;

final class AMFRPCTreeModel extends AMFTreeModel
{
    AMFRPCTreeModel(AMFMethodList methods)
    {
        super(new ValueNode("Methods", methods));
    }

    @Override
    protected final String typeNameOf(Object value)
    {
        if (value instanceof RpcMessage) return "Method";
        return super.typeNameOf(value);
    }

    @Override
    protected final Object formatValue(Object value)
    {
        if (value instanceof RpcMessage) return ((RpcMessage)value).getType();
        return super.formatValue(value);
    }

    @Override
    protected final Object createChild(Object parent, int index)
    {
        // Only indexes 0 and 1 are handled for a method; any other index falls through to the
        // superclass.
        if (parent instanceof AMFMethodList)
            return ((AMFMethodList)parent).get(index);
        else if (parent instanceof RpcMessage)
        {
            switch (index)
            {
                case 0:
                    return new ValueNode("Parameters", ((RpcMessage)parent).getValue());
                case 1:
                    // Collections are labelled as plural results
                    Object res = ((RpcMessage)parent).getExtra();
                    // A collection result gets the plural label and an empty third argument; any
                    // other result, including null, gets the singular label.
                    if (res instanceof AmfCollection)
                        return new ValueNode("Results", res, "");
                    else
                        return new ValueNode("Result", res);
                default:
                    break;
            }
        }
        return super.createChild(parent, index);
    }

    @Override
    protected final int childCountOf(Object value)
    {
        // A method's count of 2 must match the two cases handled in createChild.
        if (value instanceof AMFMethodList)
            return ((AMFMethodList)value).size();
        else if (value instanceof RpcMessage)
            return 2;
        return super.childCountOf(value);
    }
}
