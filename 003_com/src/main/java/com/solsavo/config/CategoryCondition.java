/*
 * One matching condition of a traffic category: a condition type, an optional header name, a value
 * and flags for regex, case sensitivity, whole-value matching and negation. toString renders it as
 * "name = value", or "name != value" when negated. clone copies every field, so a clone equals its
 * source under the Lombok equals.
 */
package com.solsavo.config;

import com.solsavo.config.CategoryConfiguration.ConditionType;
import com.xk72.common.util.Duplicable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode
public class CategoryCondition implements Duplicable {
	
	@Getter
	@Setter
	private ConditionType type;
	
	@Getter
	@Setter
	private String headerName;
	
	@Getter
	@Setter
	private String value;
	
	@Getter
	@Setter
	private boolean regex;
	
	@Getter
	@Setter
	private boolean caseSensitive;
	
	@Getter
	@Setter
	private boolean matchWholeValue = true;
	
	@Getter
	@Setter
	private boolean negated;
	
	@Override
	public String toString() {
		
		// type must be set before toString is called, since ordinal() is read from it.
		final String op = this.negated ? " != " : " = ";
		
		// Cases follow the declaration order of ConditionType; the third and fourth types show their header name
		switch (this.type.ordinal()) {
			case 0: {
				return "Method" + op + value;
			}
			case 1: {
				return "Code" + op + value;
			}
			case 2:
			case 3: {
				return headerName + op + value;
			}
			case 4: {
				return "Tag" + op + value;
			}
		}
		
		// Reached only for an ordinal that has no case above.
		return null;
	}
	
	/**
	 * Strings are shared rather than copied, and the other fields are an enum and booleans, so the
	 * copy stays independent of its source.
	 */
	@Override
	public Object clone() {
		
		final CategoryCondition that = new CategoryCondition();
		that.type = this.type;
		that.headerName = this.headerName;
		that.value = this.value;
		that.regex = this.regex;
		that.caseSensitive = this.caseSensitive;
		that.matchWholeValue = this.matchWholeValue;
		that.negated = this.negated;
		
		return that;
		
	}
	
}
