/*
 * Exposes one slot of a list as an editable node: the index stays fixed, and setValue writes into
 * the list and then reads the slot back into the node. The value type starts as the element's
 * runtime class, for example String for "a" and null for a null element, and setValueType can
 * replace it.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.List;

public final class ListElementAccessor extends PropertyNode implements PropertyAccessor {
   private final List<Object> list;
   private final int index;
   private Class<?> valueType;

   public ListElementAccessor(String name, List<Object> list, int index) {
      super(name, list.get(index));
      this.list = list;
      this.index = index;
      this.valueType = this.getValue() != null?this.getValue().getClass():null;
   }

   @Override
   public final void setValue(Object value) {
      this.list.set(this.index, value);
      this.setNodeValue(this.list.get(this.index));
   }

   @Override
   public final Class<?> getValueType() {
      return this.valueType;
   }

   @Override
   public final boolean isListBacked() {
      return true;
   }

   @Override
   public final void setValueType(Class<?> valueType) {
      this.valueType = valueType;
   }
}
