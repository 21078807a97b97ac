/*
 * Converts a string to a requested type by reflection. Primitive types are first swapped for their
 * wrappers. The value is then built with a public String constructor, or failing that a static
 * valueOf(String). Any exception thrown by the target itself is wrapped in a ConversionException.
 */
package com.xk72.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ValueConverter {

  private static final Class<?>[] STRING_PARAM_TYPES = { String.class };

  /**
   * Maps seven primitive types to their wrappers, so convert("42", int.class) looks up
   * constructors on Integer.
   */
  private static HashMap<Class<?>, Class<?>> WRAPPER_TYPES = new HashMap<>();

  static {
    WRAPPER_TYPES.put(boolean.class, Boolean.class);
    WRAPPER_TYPES.put(int.class, Integer.class);
    WRAPPER_TYPES.put(double.class, Double.class);
    WRAPPER_TYPES.put(float.class, Float.class);
    WRAPPER_TYPES.put(byte.class, Byte.class);
    WRAPPER_TYPES.put(short.class, Short.class);
    WRAPPER_TYPES.put(long.class, Long.class);
  }


  /**
   * A null input gives null. String or Object targets get the input unchanged, even when it is
   * empty; for any other target an empty string gives null.
   */
  public static Object convert(String stringValue, Class<?> type) throws ConversionException {
    if (stringValue == null)
      return null;

    Class<?> useClass = type;
    Class<?> wtype = WRAPPER_TYPES.get(useClass);
    if (wtype != null)
      useClass = wtype;

    Exception ecause = null;

    if (useClass == String.class || useClass == Object.class)
      return stringValue;
    else if (stringValue.length()==0)
      return null;

    try {
      Constructor<?> constructor = useClass.getConstructor(STRING_PARAM_TYPES);
      return constructor.newInstance(stringValue);
    }
    catch (NoSuchMethodException e) {
      // no String constructor; try valueOf instead
    }
    catch (InvocationTargetException e) {
      throw new ConversionException(e.getTargetException());
    }
    catch (InstantiationException | SecurityException | IllegalAccessException | IllegalArgumentException e) {
      // Reflection failures are only recorded, so the valueOf attempt still runs and this cause is
      // attached if that also fails.
      ecause = e;
    }

    try {
      Method valueOf = useClass.getMethod("valueOf", STRING_PARAM_TYPES);
      return valueOf.invoke(null, stringValue);
    }
    catch (NoSuchMethodException e) {
    }
    catch (InvocationTargetException e) {
      throw new ConversionException(e.getTargetException());
    }
    catch (SecurityException | IllegalAccessException e) {
      ecause = e;
    }

    // Reached when neither a constructor nor valueOf(String) produced a value; ecause may be null
    // when both were simply missing.
    throw new ConversionException("Could not convert String to " + useClass.getName(), ecause);
  }

}
