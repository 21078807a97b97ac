/*
 * Supplies the tree structure for parsed AMF data, mapping messages, headers, bodies, objects,
 * arrays, lists and reference wrappers to child nodes and labels. childCountOf and createChild
 * must agree on the number and order of children for each value type, and childAt builds each
 * child lazily through createChild and keeps it in a per-parent cache. findPath walks the same
 * children depth-first to locate a value, so a reference can be followed back to the node it
 * points to.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.viewers.lib.BeanPropertyModel;
import com.solsavo.gui.transaction.viewers.lib.ListEntryNode;
import com.solsavo.gui.transaction.viewers.lib.MapEntryNode;
import com.solsavo.gui.transaction.viewers.lib.ValueNode;
import com.solsavo.gui.transaction.viewers.lib.ValueTreeModel;
import com.elnera.AMFBody;
import com.elnera.AMFExternalizedObject;
import com.elnera.AMFHeader;
import com.elnera.AMFMixedArray;
import com.elnera.AMFReferable;
import com.elnera.AMFType;
import com.elnera.AMFTypedObject;
import com.elnera.AMFUndefined;
import com.elnera.AMFWrapper;
import com.elnera.AmfCollection;
import com.elnera.AmfMessage;
import com.elnera.AmfStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

public class AMFTreeModel extends ValueTreeModel
{
    /**
     * Children created so far, per parent node.
     */
    private final Map<Object, Object[]> childCache = new HashMap<Object, Object[]>();
    
    public AMFTreeModel(Object amf)
    {
        super(amf);
    }
    
    /**
     * Find the path in the tree associated with the given value. 
     * Return null if it is not found.
     */
    public final TreePath findPath(Object amf)
    {
        List<Object> objs = findPathFrom(getRoot(), amf, new HashSet<Object>());
        if (objs != null)
        {
            // findPathFrom returns the match first and the root last, so the list is reversed into
            // root-to-node order; a match two levels down comes back as [node, child, root] and
            // becomes [root, child, node].
            Object[] reversed = new Object[objs.size()];
            for (int i  = 0; i < reversed.length; i++)
            {
                reversed[i] = objs.get(objs.size() - i - 1);
            }
            return new TreePath(reversed);
        }
        return null;
    }

    /**
     * Searches depth-first from parent for a child whose value is the needle by identity,
     * returning the list from the matching node up to the parent, or null when nothing matches.
     * The visited set holds every parent already searched, which stops cyclic references from
     * recursing forever.
     */
    private List<Object> findPathFrom(Object parent, Object needle, Set<Object> visited)
    { 
        visited.add(parent);
        final int N = getChildCount(parent);
        for (int i = 0; i < N; ++i)
        {
            Object node = getChild(parent, i);
            Object wrapped = node;
            if (wrapped instanceof ValueNode) wrapped = ((ValueNode)wrapped).getValue();
            // An externalized object also matches when the needle is its inner data, so a
            // reference to that data finds the wrapper's node.
            if (wrapped != needle && wrapped instanceof AMFExternalizedObject)
                wrapped = ((AMFExternalizedObject)wrapped).getData();
            if (wrapped == needle) 
            {
                final List<Object> results = new ArrayList<Object>();
                results.add(node);
                results.add(parent);
                return results;
            }
            else if (!visited.contains(node))
            {
                List<Object> subResults = findPathFrom(node, needle, visited); 
                if (subResults != null) 
                {
                    subResults.add(parent);
                    return subResults;
                }
            }
        }
        return null;
    }
    
    /**
     * AMFType is tested first, so a value that is both an AMF type and a collection shows its own
     * type name rather than an empty one.
     */
    @Override
    protected String typeNameOf(Object value)
    {
        // This is technically a hack, since we try to determine which node
        // we have based on the value
        if (value instanceof AMFType) return ((AMFType)value).getType();
        else if (value instanceof AmfStream) return "Stream";
        else if (value instanceof AmfMessage) return "Message";
        else if (value instanceof AMFBody) return "Body Part";
        else if (value instanceof AMFHeader) return "Header Part";
        else if (value instanceof Collection) return "";
        
        return super.typeNameOf(value);
    }
    
    @Override
    protected Object formatValue(Object value)
    {
        // This is technically a hack, since we try to determine which node
        // we have based on the value
        if (value instanceof AMFTypedObject) return ((AMFTypedObject)value).getName();
        else if (value instanceof AMFBody || value instanceof AMFHeader ||
                value instanceof AmfMessage || value instanceof AmfCollection ||
                value instanceof AMFUndefined) 
            return null;
        else if (value instanceof AMFWrapper)
        {
            // A wrapper is displayed as the value it refers to, formatted recursively; a wrapper
            // without a referable falls back to the default formatting.
            AMFReferable ref = ((AMFWrapper)value).getReferable();
            if (ref != null) return formatValue(ref);
            return super.formatValue(value);
        }
        return super.formatValue(value);
    }

    /**
     * After the first call the same object is returned for a parent and index, so nodes keep their
     * identity between calls. Each parent's array is sized once from its child count at first
     * access and keyed by the parent's equals and hashCode, so the index must stay below that
     * count.
     */
    @Override
    protected final Object childAt(Object parent, int index)
    {
        // Create each child once and reuse it afterwards
        Object[] cache = childCache.get(parent);
        if (cache == null) 
        {
            cache = new Object[getChildCount(parent)];
            childCache.put(parent, cache);
        }
        if (cache[index] == null)
            cache[index] = createChild(parent, index);
        return cache[index];
    }
    
    /**
     * Child order per type: a message gives Header then Body, a body gives Target, Response,
     * Content, and a header gives Name, Must Understand, Content; an unsupported parent yields
     * null.
     */
    protected Object createChild(Object parent, int index)
    {
        if (parent instanceof AmfMessage)
        {
            switch (index)
            {
                case 0:
                    return new ValueNode("Header", ((AmfMessage)parent).getHeaders());
                case 1:
                    return new ValueNode("Body", ((AmfMessage)parent).getBodies());
                default:
                    return null;
            }
        }
        else if (parent instanceof AMFBody)
        {
            switch (index)
            {
                case 0:
                    return new BeanPropertyModel("Target", parent, "target");
                case 1:
                    return new BeanPropertyModel("Response", parent, "response");
                default:
                    // Any index of 2 or more maps to Content, which matches the count of 3 in
                    // childCountOf.
                    return new BeanPropertyModel("Content", parent, "data");
            }
        }
        else if (parent instanceof AMFHeader)
        {
            switch (index)
            {
                case 0:
                    return new BeanPropertyModel("Name", parent, "name");
                case 1:
                    return new BeanPropertyModel("Must Understand", parent, "mustUnderstand");
                default:
                    return new BeanPropertyModel("Content", parent, "content");
            }
        }
        else if (parent instanceof AMFMixedArray)
        {
            // The entry is flagged as JSON-style unless the array is externalized or is a typed
            // object whose class definition is not dynamic.
            boolean json = !(parent instanceof AMFExternalizedObject) && 
                    (!(parent instanceof AMFTypedObject) || ((AMFTypedObject)parent).getClassDefinition().isDynamic());
            if (parent instanceof AMFExternalizedObject)
            {
                // An externalized object shows its data's children when the data is a collection,
                // otherwise a single unlabelled node holding the data, matching childCountOf.
                Object data = ((AMFExternalizedObject)parent).getData();
                if (data instanceof AmfCollection)
                    return getChild(data, index);
                else
                    return new ValueNode("", data);
            }
            // The index selects a key in the array's key order, so child order follows
            // getKeysInOrder.
            String key = (String)((AMFMixedArray)parent).getKeysInOrder().get(index);
            return new MapEntryNode(key, (AMFMixedArray)parent, json);
        }
        else if (parent instanceof List<?>)
        {
            // A list element is labelled by its index, for example [0] for the first entry.
            return new ListEntryNode("[" + index + "]", (List<?>)parent, index);
        }
        else if (parent instanceof AMFWrapper)
        {
            return getChild(((AMFWrapper)parent).getReferable(), index);
        }
        return null;
    }

    @Override
    protected int childCountOf(Object parent)
    {
        if (parent instanceof AmfMessage)
            return 2;
        else if (parent instanceof AMFBody)
            return 3;
        else if (parent instanceof AMFHeader)
            return 3;
        else if (parent instanceof AmfCollection)
        {
            // For an externalized object whose data is not a collection the count is 1, for the
            // single node createChild builds for it.
            if (parent instanceof AMFExternalizedObject)
            {
                Object data = ((AMFExternalizedObject)parent).getData();
                if (data instanceof AmfCollection)
                    return getChildCount(data);
                else 
                    return 1;
            }
            else 
                return ((AmfCollection)parent).size();
        }
        else if (parent instanceof Collection<?>)
        {
            return ((Collection<?>)parent).size();
        }
        else if (parent instanceof AMFWrapper)
        {
            AMFReferable ref = ((AMFWrapper)parent).getReferable();
            // A wrapper with no referable has no children.
            if (ref != null) return getChildCount(ref);
        }
        return 0;
    }
}
