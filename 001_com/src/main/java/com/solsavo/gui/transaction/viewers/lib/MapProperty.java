package com.solsavo.gui.transaction.viewers.lib;

import java.util.Map;

/**
 * Accessor for one map entry, by its key. The value type comes from the value at construction.
 * Renaming moves the value to the new key; only an editable entry is offered for renaming.
 */
public final class MapProperty extends PropertyNode implements PropertyAccessor {
   private final Map<String, Object> map;
   private final boolean editable;
   private Class<?> valueType;

   @SuppressWarnings("unchecked")
   public MapProperty(String name, Map<String, ?> map, boolean editable) {
      super(name, map.get(name));
      this.map = (Map<String, Object>) map;
      this.editable = editable;
      this.valueType = this.getValue() != null ? this.getValue().getClass() : null;
   }

   @Override
   public final void setValue(Object value) {
      this.map.put(this.name, value);
      // Reads the entry back so the node shows what the map actually stored.
      this.setNodeValue(this.map.get(this.name));
   }

   /**
    * The same name, or a name already in the map, does nothing; otherwise the entry moves.
    */
   public final void setName(String name) {
      if (name.equals(this.name) || this.map.containsKey(name)) {
         return;
      }
      this.map.put(name, this.map.remove(this.name));
      this.name = name;
   }

   public final boolean isEditable() {
      return this.editable;
   }

   @Override
   public final Class<?> getValueType() {
      return this.valueType;
   }

   @Override
   public final boolean isListBacked() {
      return false;
   }

   @Override
   public final void setValueType(Class<?> valueType) {
      this.valueType = valueType;
   }
}
