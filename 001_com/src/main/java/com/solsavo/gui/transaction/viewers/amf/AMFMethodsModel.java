/*
 * Adapts an AMFRPC.AMFMethodList into a tree by overriding hooks of the base tree model. The root
 * is a vVOS named "Methods" that wraps the list, and each list element becomes a child of the
 * root. Each xHUc method node has exactly two children: a "Parameters" node and a result node. Any
 * node this class does not recognise falls through to the base class.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.viewers.lib.vVOS;
import com.xk72.amf.MXCc;
import com.xk72.amf.rpc.AMFRPC;

final class AMFMethodsModel extends Szti {
    AMFMethodsModel(AMFRPC.AMFMethodList methods) {
        super(new vVOS("Methods", methods));
    }

    protected final String qpgr(Object object) {
        if (object instanceof com.xk72.amf.rpc.xHUc)
            return "Method";
        return super.qpgr(object);
    }

    protected final Object XebF(Object object) {
        if (object instanceof com.xk72.amf.rpc.xHUc)
            return ((com.xk72.amf.rpc.xHUc) object).WjlP();
        return super.XebF(object);
    }

    protected final Object xove(Object parent, int index) {
        if (parent instanceof AMFRPC.AMFMethodList) {
            return ((AMFRPC.AMFMethodList) parent).get(index);
        } else if (parent instanceof com.xk72.amf.rpc.xHUc) {
            com.xk72.amf.rpc.xHUc method_result = (com.xk72.amf.rpc.xHUc) parent;
            // Indexes 0 and 1 match the count of 2 that the child-count method returns for xHUc
            // nodes; any other index falls through to super.xove.
            switch (index) {
                case 0:
                    return new vVOS("Parameters", ((com.xk72.amf.rpc.xHUc) parent).XebF());

                case 1:
                    Object result=method_result.xove();
                    // An MXCc result gets the plural label "Results" and an extra empty-string
                    // argument, while any other result uses the two-argument "Result" node.
                    if (result instanceof MXCc)
                        return new vVOS("Results", result, "");
                    return new vVOS("Result", result);
            }
        }
        return super.xove(parent, index);
    }

    protected final int xove(Object node) {
        if (node instanceof AMFRPC.AMFMethodList) {
            return ((AMFRPC.AMFMethodList) node).size();
        } else if (node instanceof com.xk72.amf.rpc.xHUc) {
            return 2;
        }
        return super.xove(node);
    }

}
