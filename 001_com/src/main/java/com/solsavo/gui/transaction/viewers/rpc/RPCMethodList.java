package com.solsavo.gui.transaction.viewers.rpc;

import java.util.ArrayList;

/**
 * An array list of {@link RPCParameter}.
 */
public class RPCMethodList extends  ArrayList<RPCParameter> {
}
