/*
 * A session node that stamps its creation time when constructed and carries a dirty flag.
 */
package com.xk72.charles.model;

@Deprecated
public class Session extends ModelNode {
	private static final long serialVersionUID = -3104330699800632259L;
	private long whenCreated = System.currentTimeMillis();
	/**
	 * Transient, so a deserialized session always starts clean while whenCreated is kept.
	 */
	private transient volatile boolean dirty;

	public Session() {
	}

	@Override
	public void accept(DeprecatedMarker marker) {
	}

	public String toString() {
		return "Session";
	}

	public long getWhenCreated() {
		return whenCreated;
	}

	public void setWhenCreated(long whenCreated) {
		this.whenCreated = whenCreated;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
