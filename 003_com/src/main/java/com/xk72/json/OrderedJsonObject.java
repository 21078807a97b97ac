package com.xk72.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject which maintains a list of keys
 * whose order is the order as these keys appear
 * in the source text
 */
public final class OrderedJsonObject extends JSONObject {
  /**
   * Keys in insertion order. It stays null until the first put, and names() then returns null.
   */
  private List<String> keyOrder;

  public OrderedJsonObject() {
  }

  public OrderedJsonObject(String source) {
    this(new OrderedJsonTokener(source));
  }

  public OrderedJsonObject(OrderedJsonTokener tokener) {
    // JSONObject parsing stores members through put, so keyOrder follows the source order.
    super(tokener);
  }

  @Override
  public final Iterator<String> keys() {
    if (keyOrder != null) {
      return keyOrder.iterator();
    }
    return Collections.<String>emptyList().iterator();
  }

  /**
   * @return the names of this object's members in key order, or null if none
   */
  public final JSONArray names() {
    JSONArray result = null;
    if (keyOrder != null) {
      result = new JSONArray();
      for (String key : keyOrder) {
        result.put(key);
      }
    }
    return result;
  }

  @Override
  public final JSONObject put(String key, Object value) {
    return putAt(key, -1, value);
  }

  public final JSONObject putAt(String key, int position, Object value) {
    if (keyOrder == null) {
      keyOrder = new ArrayList<String>();
    }
    final int idx = keyOrder.indexOf(key);

    // A negative position appends a new key and leaves an existing key where it is.
    if (idx >= 0 || position >= 0) {
      if (idx < 0) {
        // The position must not exceed the current key count, or List.add throws.
        keyOrder.add(position, key);
      } else if (idx != position) {
        if (position >= 0) {
          // insert at the new position, then drop the old entry
          // (shifted by one if it lay at or after the insertion point)
          keyOrder.add(position, key);
          // For example, moving a from 0 to 2 in [a,b,c] gives [a,b,a,c], then [b,a,c].
          if (position > idx) {
            keyOrder.remove(idx);
          } else {
            keyOrder.remove(idx + 1);
          }
        }
      }
    } else {
      keyOrder.add(key);
    }

    return super.put(key, value);
  }

  @Override
  public final Object remove(String key) {
    if (keyOrder != null) {
      keyOrder.remove(key);
    }
    return super.remove(key);
  }

  public final void renameKey(String oldName, String newName) {
    if (oldName.equals(newName)) {
      return;
    }

    if (has(newName)) {
      throw new JSONException("Name '" + newName + "' already exists.");
    }

    // The value moves to the new name while keyOrder is updated in place, so the key keeps its
    // slot.
    super.put(newName, super.remove(oldName));

    if (keyOrder != null) {
      int idx = keyOrder.indexOf(oldName);
      if (newName != null && idx >= 0) {
        keyOrder.set(idx, newName);
      }
    }
  }

  /**
   * The indices refer to keyOrder. Only the order changes; the values stay with their keys.
   */
  public final void swapKeys(int indexA, int indexB) {
    final String keyA = keyOrder.get(indexA);
    final String keyB = keyOrder.get(indexB);

    keyOrder.set(indexB, keyA);
    keyOrder.set(indexA, keyB);
  }
}
