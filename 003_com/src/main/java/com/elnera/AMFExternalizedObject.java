package com.elnera;

import java.io.IOException;
import java.io.Serializable;

/**
 * An object of an externalizable class, which reads and writes its own data. AMFContext knows the
 * classes that can be read.
 */
public abstract class AMFExternalizedObject extends AMFTypedObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private final transient AMFContext context;
	private Object data;

	protected AMFExternalizedObject(AMFContext context) {
		this.context = context;
	}

	public final AMFContext getContext() {
		return context;
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	public abstract void readExternal(AMFDataInput input) throws IOException;

	public abstract void writeExternal(AMFDataOutput output) throws IOException;

	@Override
	public String getType() {
		return "Externalized Object";
	}

	@Override
	public String toString() {
		return String.valueOf(data);
	}
}
