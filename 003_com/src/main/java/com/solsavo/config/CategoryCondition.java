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
	private String key;
	
	@Getter
	@Setter
	private String value;
	
	@Getter
	@Setter
	private boolean ignoreCase;
	
	@Getter
	@Setter
	private boolean wildcard;
	
	@Getter
	@Setter
	private boolean active = true;
	
	@Getter
	@Setter
	private boolean negated;
	
	@Override
	public String toString() {
		
		// Negation only changes the operator shown, e.g. a negated Method condition on GET prints
		// "Method != GET".
		final String op = this.negated ? " != " : " = ";
		
		// Cases follow the declaration order of ConditionType; the third and fourth types show their key
		switch (this.type.ordinal()) {
			case 0: {
				return "Method" + op + value;
			}
			case 1: {
				return "Code" + op + value;
			}
			case 2:
			case 3: {
				return key + op + value;
			}
			case 4: {
				return "Tag" + op + value;
			}
		}
		
		// Reached only when the ordinal is above four; a null type throws NullPointerException at
		// the switch instead.
		return null;
	}
	
	/**
	 * Field-by-field copy; the fields are primitives, Strings and an enum, so no deeper copy is
	 * needed.
	 */
	@Override
	public Object clone() {
		
		final CategoryCondition that = new CategoryCondition();
		that.type = this.type;
		that.key = this.key;
		that.value = this.value;
		that.ignoreCase = this.ignoreCase;
		that.wildcard = this.wildcard;
		that.active = this.active;
		that.negated = this.negated;
		
		return that;
		
	}
	
}
