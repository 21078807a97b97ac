/*
 * Holds one named parameter with value, type and data slots; toString yields only the name.
 */
package com.solsavo.gui.transaction.viewers.rpc;

import lombok.Getter;
import lombok.Setter;

public final class RPCParameter {
   @Setter
   private String name;
   @Getter @Setter
   private Object value;
   @Getter @Setter
   private Object type;
	@Getter @Setter
	private Object data;

	@Override
	public final String toString() {
		return name;
	}
}
