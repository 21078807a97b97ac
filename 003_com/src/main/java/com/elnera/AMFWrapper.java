package com.elnera;

/**
 * A reference to a value read earlier in the same message part.
 */
public final class AMFWrapper implements AMFType {
	private final AMFReferable referable;

	public AMFWrapper(AMFReferable referable) {
		this.referable = referable;
	}

	public AMFReferable getReferable() {
		return referable;
	}

	public Object getObject() {
		return referable;
	}

	@Override
	public String getType() {
		return "Reference";
	}

	@Override
	public String toString() {
		return String.valueOf(referable);
	}
}
