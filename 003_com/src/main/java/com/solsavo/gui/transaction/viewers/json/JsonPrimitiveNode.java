/*
 * Holds one bare JSON value as a node with no label, parent or index. It exposes that value as a
 * single child named "value", built by the model. setValue replaces the held value, and the
 * display text is its JSON form.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

public final class JsonPrimitiveNode extends JsonNode
{
  private Object value;
  private JsonTreeTableModel model;

  public JsonPrimitiveNode(JsonTreeTableModel model, Object value)
  {
    super(model, null, null, -1);
    this.model = model;
    this.value = value;
  }

  @Override
  public final String getDisplayText()
  {
    return JsonUtils.toJsonString(value);
  }

  public final void setValue(Object value)
  {
    this.value = value;
  }

  @Override
  public final String getKey()
  {
    return "Primitive Value";
  }

  @Override
  public final Object getValue()
  {
    return value;
  }

  @Override
  public final JsonNode createChild(int index)
  {
    // Only index 0 exists, matching a child count of 1; any other index throws
    // IllegalArgumentException.
    if (index == 0)
      return model.createNode(this, 0, "value", value);
    else
      throw new IllegalArgumentException();
  }

  @Override
  public final int getChildCount()
  {
    return 1;
  }
}
