/*
 * A value node for JSON null that passes the type name "Null" and the given value to
 * JsonValueNode.
 */
package com.solsavo.gui.transaction.viewers.json;

public final class JsonNullNode extends JsonValueNode
{
  public JsonNullNode(JsonTreeTableModel instance, String label, Object value, JsonNode parent, int index)
  {
    super(instance, label, "Null", value, parent, index);
  }
}
