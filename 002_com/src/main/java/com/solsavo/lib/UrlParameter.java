/*
 * A mutable holder for one parsed parameter. UrlEncodedParser stores a null value for a name
 * written without '='.
 */
package com.solsavo.lib;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UrlParameter {
	private String name;
	private String value;

	public UrlParameter() {}

	public UrlParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
