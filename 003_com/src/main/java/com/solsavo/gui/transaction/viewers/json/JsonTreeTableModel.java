/*
 * Tree-table model over parsed JSON. It wraps the root value in a JsonNode via createNode and
 * answers the ValueTreeModel hooks (type name, value, child, child count) by delegating to those
 * nodes, which create their own children lazily. Nodes keep a reference to the model so they can
 * fire change events after edits.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.lib.ValueTreeModel;
import com.xk72.json.OrderedJsonObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class JsonTreeTableModel extends ValueTreeModel
{
	static final Logger log = LoggerFactory.getLogger("com.solsavo.gui.transaction.viewers.json.JSONTreeTableModel");

	/**
	 * Returns a name that i does not yield, built from prefix and a numeric suffix. A null prefix
	 * gives new_prop_0 or the next free number, and a prefix not yet taken is returned as is. With
	 * item_3 taken, the suffix is bumped (-~x equals x + 1) and item_4, item_5 and so on are
	 * tried. With foo taken, foo_0 is tried first.
	 */
	public static String uniqueName(String prefix, Iterator<String> i) {
		Set<String> s = new HashSet<>();
		while(i.hasNext())
			s.add(i.next());
		if (prefix == null || s.contains(prefix)) {
			int start = 0;
			if (prefix == null) {
				prefix = "new_prop_";
			} else {
				int idx;
				if ((idx = prefix.lastIndexOf( '_' )) >= 0) {
					try {
						start = -~ Integer.parseInt(prefix.substring( idx +1 ));
					} catch (NumberFormatException ex) {
						// suffix is not a number
					}
					// A suffix that did not parse leaves start at 0, so a new _ separator is
					// appended instead of reusing the existing one.
					if (start == 0)
						prefix += '_';
					else
						prefix = prefix.substring(0, idx +1);
				} else
					prefix += '_';
			}
			String n;
			while (s.contains( n = prefix + start ))
				start++;
			prefix = n;
		}
		return prefix;
	}

	static {
		JsonNode[] noKidz = new JsonNode[0];
	}

    public JsonTreeTableModel(Object root)
    {
    	super(null);
        this.root = createNode(null, -1, null, root);
    }

    public final void setRoot(Object root)
    {
    	// Replacing the root fires a structure change so that views rebuild from the new node.
    	this.root = createNode(null, -1, null, root);
        fireStructureChanged(this.root, new Object[] { this.root }, null, null );
    }

	@Override
    protected String typeNameOf( Object node )
	{
		return (((JsonNode) node).getKey());
	}

	@Override
    protected Object formatValue( Object node )
	{
		return (((JsonNode) node).getValue());
	}

	@Override
    protected Object childAt( Object parent, int index )
	{
		return (((JsonNode) parent).getChild(index));
	}

    @Override
    public boolean isLeaf(Object node) {
    	return ( (!(node instanceof JsonObjectNode) && !(node instanceof JsonArrayNode) && !(node instanceof JsonPrimitiveNode)) );
    }

	protected final JsonNode createNode(JsonNode parent, int index, String string, Object node)
	{
		// Objects and arrays become container nodes at any depth, and any JSONObject must be an
		// OrderedJsonObject because of the cast. A scalar with no parent is the root and gets a
		// JsonPrimitiveNode. Nested nulls and other scalars get their own node types, the latter
		// tagged with the superclass type name.
		if(node instanceof JSONObject)
			return new JsonObjectNode(this, string, (OrderedJsonObject)node, parent, index);
		if(node instanceof JSONArray)
			return new JsonArrayNode(this, string, (JSONArray)node, parent, index);
		if (parent == null)
			return new JsonPrimitiveNode(this, node);
		if (node == JSONObject.NULL)
			return new JsonNullNode(this, string, node, parent, index);
		return new JsonValueNode(this, string, super.typeNameOf( node ), node, parent, index);
	}

    @Override
    protected int childCountOf( Object node )
    {
        return (((JsonNode) node).getChildCount());
    }

    // gives the nodes access to the protected flagged change notification
    static void notifyNodesChanged(JsonTreeTableModel model, Object node, Object[] path, int[] indices, Object[] children)
    {
        model.fireNodesChanged(node, path, indices, children, true);
    }

}
