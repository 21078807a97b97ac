/*
 * Wraps a JSONArray as a tree node whose children are its elements, each labelled by position,
 * such as "[0]". Children are built on request through the model's createNode. Inserting changes
 * the array first, then shifts the node's child slots, tells the model about the new child, and
 * relabels every later child so the labels keep matching their positions.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayNode extends JsonNode
{
  private final JSONArray array;
  private JsonTreeTableModel model;

  public JsonArrayNode(JsonTreeTableModel model, String label, JSONArray array, JsonNode parent, int index)
  {
    super(model, label, parent, index);
    this.model = model;
    this.array = array;
  }

  public final JSONArray getArray()
  {
    return array;
  }

  @Override
  public final String getDisplayText()
  {
    return JsonUtils.toJsonString(array);
  }

  @Override
  public final String getKey()
  {
    return "Array [" + array.length() + "]";
  }

  @Override
  public final Object getValue()
  {
    return null;
  }

  @Override
  public final int getChildCount()
  {
    return array.length();
  }

  @Override
  public final JsonNode createChild(int index)
  {
    try
    {
      // The label is the element's position in brackets, so element 2 becomes "[2]"; if the
      // element cannot be read, no child is returned.
      return model.createNode(this, index, "[" + index + "]", array.get(index));
    }
    catch (JSONException e)
    {
      return null;
    }
  }

  public final void append(Object o)
  {
    insert(array.length(), o);
  }

  public final void insert(int index, Object o)
  {
    if (o != null)
    {
      // The array is changed before the model is notified, so the child reported at index is the
      // inserted value.
      JsonUtils.insert(array, index, o);

      makeRoomAt(index);
      model.fireNodesInserted(this, getPath(), new int[] { index }, new JsonNode[] { getChild(index) });

      // Every later element has moved down by one. For example, inserting at 1 into a 3-element
      // array gives 4 elements, and children 2 and 3 are relabelled.
      fireIndicesChanged(index + 1);
    }
  }

  public final void fireIndicesChanged(int index)
  {
    // The range runs from index to the end of the array; when index is at or past the length,
    // nothing is fired.
    int count = array.length();

    if (index < count)
    {
      // With 4 elements and index 2, the arrays hold positions {2, 3} and their children, labelled
      // "[2]" and "[3]".
      int[] ais = new int[count - index];
      JsonNode[] aen = new JsonNode[count - index];
      for (int i= 0; i < ais.length; i++)
      {
        ais[i] = index + i;
        aen[i] = getChild(index + i);
        aen[i].setLabel("[" + (index + i) + "]");
      }
      model.fireNodesChanged(this, getPath(), ais, aen);
    }
  }
}
