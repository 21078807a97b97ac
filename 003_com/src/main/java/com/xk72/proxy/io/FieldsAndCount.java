/*
 * Immutable pair that returns a parsed set of fields together with an integer count.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.Fields;

import lombok.Getter;

public final class FieldsAndCount {

	@Getter
	private final Fields fields;

	@Getter
	private final int count;

	public FieldsAndCount(Fields fields, int count)
	{
		this.fields = fields;
		this.count = count;
	}

}
