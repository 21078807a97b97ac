/*
 * Extends JSONObject with a list recording key order, so keys and names follow insertion order and
 * callers can place, move, rename or swap keys. Values stay in the parent map; put keeps the map
 * and the list in step.
 */
package com.xk72.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderedJsonObject extends JSONObject
{
  /**
   * No initializer, so a list built by put calls during the parent constructor is kept; it stays
   * null until the first put.
   */
  private List<String> keyOrder;

  public OrderedJsonObject()
  {
  }

  public OrderedJsonObject(String s)
  {
    this(new OrderedJsonTokenizer(s));
  }

  public OrderedJsonObject(OrderedJsonTokenizer tok)
  {
    super(tok);
  }

  @Override
  public final Iterator<String> keys()
  {
    if(keyOrder != null) return keyOrder.iterator();
    else return Collections.<String>emptyList().iterator();
  }

  /**
   * Returns null, not an empty array, when nothing was ever put.
   */
  public final JSONArray names()
  {
    if(keyOrder != null) {
      JSONArray na = new JSONArray();
      for(String s : keyOrder) {
        na.put(s);
      }
      return na;
    } else return null;
  }

  @Override
  public final JSONObject put(String key, Object value)
  {
    return putOrdered(key, -1, value);
  }

  // a negative index appends a new key; otherwise the key is inserted or moved to index
  public final JSONObject putOrdered(String key, int index, Object value)
  {
    if(keyOrder == null) {
      keyOrder = new ArrayList<String>();
    }
    int keyIdx = keyOrder.indexOf(key);
    // An index equal to the key's current position leaves the order unchanged and only replaces
    // the value.
    if(keyIdx < 0 && index < 0) {
      keyOrder.add(key);
    } else if(keyIdx < 0) {
      keyOrder.add(index, key);
    } else if(keyIdx != index && index >= 0) {
      // Example: moving a in [a,b,c,d] to 2 inserts at 3, giving [a,b,c,a,d], then removes index
      // 0, giving [b,c,a,d].
      keyOrder.add(index > keyIdx ? Math.min(index + 1, keyOrder.size()) : index, key);
      int removeIdx = (index > keyIdx ? keyIdx : keyIdx + 1);
      keyOrder.remove(removeIdx);
    }
    return super.put(key, value);
  }

  @Override
  public final Object remove(String key)
  {
    if(keyOrder != null) keyOrder.remove(key);
    return super.remove(key);
  }

  public final void renameKey(String fromKey, String toKey)
  {
    if(fromKey.equals(toKey)) return;
    if(has(toKey)) throw new JSONException("Name '" + toKey + "' already exists.");
    // Uses the parent put and remove so the renamed key keeps its old position instead of being
    // appended.
    super.put(toKey, super.remove(fromKey));
    if(keyOrder != null) {
      int idx = keyOrder.indexOf(fromKey);
      if(toKey != null && idx >= 0) keyOrder.set(idx, toKey);
    }
  }

  /**
   * Requires at least one earlier put and both indices within the key list.
   */
  public final void swapKeys(int idx1, int idx2)
  {
    String s1 = keyOrder.get(idx1);
    String s2 = keyOrder.get(idx2);
    keyOrder.set(idx2, s1);
    keyOrder.set(idx1, s2);
  }
}
