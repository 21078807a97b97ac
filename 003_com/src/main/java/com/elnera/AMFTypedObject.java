package com.elnera;

/**
 * An object of a named class, described by its traits (class name, sealed members, dynamic).
 */
public class AMFTypedObject extends AMFObject {
	private TraitsInfo classDefinition;

	public AMFTypedObject() {
	}

	public AMFTypedObject(TraitsInfo classDefinition) {
		this.classDefinition = classDefinition;
	}

	public final TraitsInfo getClassDefinition() {
		return classDefinition;
	}

	public final void setClassDefinition(TraitsInfo classDefinition) {
		this.classDefinition = classDefinition;
	}

	public final String getName() {
		return classDefinition == null ? null : classDefinition.getName();
	}

	@Override
	public String getType() {
		return "Typed Object";
	}
}
