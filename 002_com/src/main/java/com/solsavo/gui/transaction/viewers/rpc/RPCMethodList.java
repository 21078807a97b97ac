/*
 * List type for RPCMethod entries that adds nothing to ArrayList.
 */
package com.solsavo.gui.transaction.viewers.rpc;

import java.util.ArrayList;

public class RPCMethodList extends ArrayList<RPCMethod> {
}
