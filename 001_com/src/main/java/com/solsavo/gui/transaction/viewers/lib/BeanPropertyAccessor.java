/*
 * Exposes one JavaBean property of an object as an editable node, reading and writing it by
 * reflection through a PropertyDescriptor built fresh on each call. The constructor reads the
 * current value into the node. setValue calls the setter and then reads the getter again, so the
 * node holds what the bean actually kept, which may differ from what was passed if the setter
 * adjusts it.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

public class BeanPropertyAccessor extends PropertyNode implements PropertyAccessor {
   private final Object bean;
   private final String propertyName;

   public BeanPropertyAccessor(String name, Object bean, String propertyName) {
      super(name, readProperty(bean, propertyName));
      this.bean = bean;
      this.propertyName = propertyName;
   }

   /**
    * The PropertyDescriptor(String, Class) constructor throws IntrospectionException when the
    * class lacks the getter or setter for the name. This and any other reflection failure are
    * rethrown unchecked.
    */
   private static Object readProperty(Object bean, String propertyName) {
      try {
         return (new PropertyDescriptor(propertyName, bean.getClass())).getReadMethod().invoke(bean, new Object[0]);
      } catch (IntrospectionException e) {
         throw new RuntimeException("Failed to instrospect property", e);
      } catch (IllegalArgumentException e) {
         throw new RuntimeException("Failed to instrospect property", e);
      } catch (IllegalAccessException e) {
         throw new RuntimeException("Failed to instrospect property", e);
      } catch (InvocationTargetException e) {
         throw new RuntimeException("Failed to instrospect property", e);
      }
   }

   @Override
   public final void setValue(Object value) {
      try {
         (new PropertyDescriptor(this.propertyName, this.bean.getClass())).getWriteMethod().invoke(this.bean, new Object[]{value});
      } catch (IntrospectionException e) {
         throw new RuntimeException(e);
      } catch (IllegalArgumentException e) {
         throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e);
      } catch (InvocationTargetException e) {
         throw new RuntimeException(e);
      }

      this.setNodeValue(readProperty(this.bean, this.propertyName));
   }

   /**
    * The type comes from the descriptor, not from the current value, so it holds even while the
    * value is null.
    */
   @Override
   public final Class<?> getValueType() {
      try {
         return (new PropertyDescriptor(this.propertyName, this.bean.getClass())).getPropertyType();
      } catch (IntrospectionException e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public final boolean isListBacked() {
      return false;
   }

   @Override
   public final void setValueType(Class<?> valueType) {
      throw new UnsupportedOperationException();
   }
}
