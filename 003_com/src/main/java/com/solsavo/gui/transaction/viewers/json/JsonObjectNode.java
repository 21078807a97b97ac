/*
 * Wraps an OrderedJsonObject as a tree node whose children are its members, each labelled by its
 * key. A child is made on request by finding the key at the requested position and asking the
 * model for a node. New members are named by uniqueName against the existing keys, written into
 * the object, and reported to the model at their position.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;
import com.xk72.json.OrderedJsonObject;

import org.json.JSONException;

public final class JsonObjectNode extends JsonNode
{
  private final OrderedJsonObject object;
  private JsonTreeTableModel model;

  public JsonObjectNode(JsonTreeTableModel model, String label, OrderedJsonObject object, JsonNode parent, int index)
  {
    super(model, label, parent, index);
    this.model = model;
    this.object = object;
  }

  public final OrderedJsonObject getObject()
  {
    return object;
  }

  @Override
  public final String getDisplayText()
  {
    return JsonUtils.toJsonString(object);
  }

  @Override
  public final String getKey()
  {
    return "Object [" + object.length() + "]";
  }

  @Override
  public final Object getValue()
  {
    return null;
  }

  @Override
  public final int getChildCount()
  {
    return object.length();
  }

  @Override
  public final JsonNode createChild(int index)
  {
    try
    {
      // The key is looked up by position in names(), so child i is the object's i-th key, and that
      // key becomes the label.
      String name = (String)object.names().get(index);
      return model.createNode(this, index, name, object.get(name));
    }
    catch (JSONException e)
    {
      // A failed lookup is logged as a warning and yields no child.
      JsonTreeTableModel.log.warn(e.toString(), e);
      return null;
    }
  }

  public final void addValue(Object o)
  {
    if (o != null)
    {
      // The position is read before the put; with 3 members, the new one is reported at index 3.
      int index = object.length();
      object.put(JsonTreeTableModel.uniqueName(null, object.keys()), o);
      model.fireNodesInserted(this, getPath(), new int[] { index }, new JsonNode[] { getChild(index) });
    }
  }

  public final void putValue(String name, int index, Object o)
  {
    if (o != null)
    {
      // putAt places the member at index and makeRoomAt shifts the child slots. Labels are keys,
      // not positions, so unlike the array node no relabelling follows.
      object.putAt(JsonTreeTableModel.uniqueName(name, object.keys()), index, o);

      makeRoomAt(index);
      model.fireNodesInserted(this, getPath(), new int[] { index }, new JsonNode[] { getChild(index) });
    }
  }
}
