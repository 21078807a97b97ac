/*
 * Reads, writes and types one editable value, and says whether a list slot holds it.
 */
package com.solsavo.gui.transaction.viewers.lib;

public interface PropertyAccessor {
   Object getValue();

   void setValue(Object value);

   Class<?> getValueType();

   void setValueType(Class<?> valueType);

   boolean isListBacked();
}
