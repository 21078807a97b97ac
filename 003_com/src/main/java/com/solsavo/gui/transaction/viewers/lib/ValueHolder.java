/*
 * Read and write access to a value, together with its type and whether editing is allowed.
 */
package com.solsavo.gui.transaction.viewers.lib;

public interface ValueHolder {

	public Object getValue();

	public void setValue(Object value);

	public Class<?> getType();

	public void setType(Class<?> klass);

	public boolean isEditable();
}
