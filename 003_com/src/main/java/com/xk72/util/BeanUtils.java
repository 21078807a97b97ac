/*
 * Offers three reflection and collection helpers: a null-aware array membership test, a deep copy
 * of a list of Duplicable items, and a copy of bean properties from one object to another.
 * copyProperties scans the public setters of the source's runtime class and asks findGetter for a
 * matching getter. It then moves each value across, logging and skipping any pair that fails.
 */
package com.xk72.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.xk72.common.util.Duplicable;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j(topic = "com.xk72.util.ObjectUtils")
public final class BeanUtils {

  /**
   * Empty parameter list, passed to getMethod so that only zero-argument getters are found.
   */
  private static final Class<?>[] NO_ARGS = new Class[0];


  /**
   * Linear scan using Objects.equals, so a null `what` matches a null element; an empty array
   * gives false.
   */
  public static boolean contains(Object[] array, Object what) {
    for (Object o : array)
      if (Objects.equals(o, what))
        return true;
    return false;
  }

  /**
   * Keeps order and size; a null entry stays null in the result, and every other entry is replaced
   * by the result of its clone() call.
   */
  public static <T extends Duplicable> @NonNull List<T> cloneAll(@NonNull List<T> list) {
    List<T> clones = new ArrayList<>(list.size());
    for (T t : list) {
      T u;
      if ((u=t) != null)
        clones.add((T)u.clone());
      else
        clones.add(null);
    }
    return clones;
  }

  /**
   * `dest` must be an instance of `src`'s runtime class, or IllegalArgumentException is thrown
   * before anything is copied. The copy is best-effort, because each failed invoke is only logged
   * at debug level.
   */
  public static <T> void copyProperties(@NonNull T src, @NonNull T dest) {
    Class<?> clazz = src.getClass();
    if (!clazz.isInstance(dest))
      throw new IllegalArgumentException();
    // getMethods returns only public methods, inherited ones included, so non-public properties
    // are never copied.
    for (Method m : clazz.getMethods()) {
      // only consider instance methods with a name of "setXXX"
      if (!m.getName().startsWith("set"))
        continue;
      int modifiers = m.getModifiers();
      if (Modifier.isStatic(modifiers) || Modifier.isAbstract(modifiers) || m.isVarArgs())
        continue;
      // only consider methods with a single arg
      Class<?>[] paramTypes;
      if ((paramTypes = m.getParameterTypes()).length != 1)
        continue;

      if (log.isDebugEnabled())
        log.debug("Found setter method {}", m);

      // consider only matching getter methods
      Method getterMethod;
      // For example, setName(String) pairs with getName() or isName() only if that method returns
      // exactly String; a getter returning Integer is not paired with a setter taking int.
      if ((getterMethod = findGetter(clazz, paramTypes[0], m.getName())) != null) {
        try {
          m.invoke(dest, getterMethod.invoke(src));
          if (log.isDebugEnabled())
            log.debug("Copied property: {}", m.getName().substring(3));
        }
        catch (IllegalArgumentException e) {
          log.debug("", e);
        }
        catch (IllegalAccessException e) {
          log.debug("", e);
        }
        catch (InvocationTargetException e) {
          log.debug("", e);
        }
      }
    }
  }

  /**
   * Tries the "get" prefix first and then "is", and returns the first public, non-static,
   * non-abstract match whose return type equals retType exactly. Returns null when neither name
   * qualifies.
   */
  private static Method findGetter(Class<?> clazz, Class<?> retType, String setName) {
    for (String m : new String[] {
        "get" + setName.substring(3), "is" + setName.substring(3)
    }) {
      try {
        Method method;
        int modifiers = (method=clazz.getMethod(m, NO_ARGS)).getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isAbstract(modifiers))
          continue;

        if (!method.getReturnType().equals(retType))
          continue;

        if (log.isDebugEnabled())
          log.debug("Found getter method {}", method);
        return method;
      }
      catch (SecurityException e) {
        log.debug("", e);
      }
      catch (NoSuchMethodException e) {
        log.trace("", e);
      }
    }
    return null;
  }

}
