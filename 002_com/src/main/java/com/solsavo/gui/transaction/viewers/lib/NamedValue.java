/*
 * A name paired with a value plus optional type and extra fields; toString returns the name, so
 * anything that renders it as text shows the name.
 */
package com.solsavo.gui.transaction.viewers.lib;

import lombok.Getter;
import lombok.Setter;

public class NamedValue {
	
	@Getter protected String name;
	@Getter private String type;
	@Getter @Setter private Object value;
	@Getter private Object extra;
	
	public NamedValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}
	
	public NamedValue(String name, Object value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.extra = null;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
