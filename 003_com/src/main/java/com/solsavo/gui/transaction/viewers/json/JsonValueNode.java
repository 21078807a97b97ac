/*
 * Leaf node for a nested JSON scalar. Its key is the type name it was created with, its value is
 * the string itself for strings and the JsonUtils text for anything else, and it has no children.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.xk72.json.JsonUtils;

public class JsonValueNode extends JsonNode
{
	private final String key;
	private final Object value;

	public JsonValueNode(JsonTreeTableModel model, String label, String key, Object value, JsonNode parent, int index)
	{
		super(model, label, parent, index);
		this.key = key;
		this.value = value;
	}

	@Override
    public final String getKey()
	{
		return key;
	}

	@Override
    public final String getDisplayText()
	{
		return JsonUtils.valueToString(value);
	}

	@Override
    public final Object getValue()
	{
		return value instanceof String ? value : JsonUtils.valueToString(value);
	}

	@Override
    public final JsonNode createChild(int i)
	{
		throw new UnsupportedOperationException();
	}

	@Override
    public final int getChildCount()
	{
		return 0;
	}

}
