/*
 * Builds the tree behind the AMF viewers. AMF messages, headers, bodies, objects, arrays and
 * references are mapped onto child nodes, with type names and inline values for each column.
 * getChildCountOf and createChild together define the shape of the tree, and their indices must
 * agree for every parent type. getChildOf creates children lazily and caches them per parent, so
 * repeated lookups return the same node objects. getPath relies on that stable identity when it
 * searches depth-first for a value and returns the path to the node that holds it.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.viewers.lib.BeanPropertyAccessor;
import com.solsavo.gui.transaction.viewers.lib.ListElementAccessor;
import com.solsavo.gui.transaction.viewers.lib.MapProperty;
import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.solsavo.gui.transaction.viewers.lib.ValueTreeTableModel;
import com.elnera.AMFBody;
import com.elnera.AMFReferable;
import com.elnera.AMFWrapper;
import com.elnera.AmfCollection;
import com.elnera.AMFExternalizedObject;
import com.elnera.AMFHeader;
import com.elnera.AmfMessage;
import com.elnera.AMFMixedArray;
import com.elnera.AmfStream;
import com.elnera.AMFTypedObject;
import com.elnera.AMFType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

public class AmfTreeModel extends ValueTreeTableModel {
    // Children are created lazily and cached per parent node
    private final Map<Object, Object[]> childrenCache = new IdentityHashMap<>();

    public AmfTreeModel(Object root) {
        super(root);
    }

    public final TreePath getPath(Object stopAt) {
        Object root = getRoot();
        // findPath returns the nodes leaf first, so they are reversed into root-first order.
        // Example: root R, child A, grandchild B holding the target. The search yields [B, A, R],
        // which becomes the TreePath R, A, B. The result is null when no descendant holds the
        // value; the root itself is never matched.
        final List<Object> path = findPath(root, stopAt, new HashSet<>());
        if (path != null) {
            final Object[] result = new Object[path.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = path.get(path.size() - i - 1);
            }
            return new TreePath(result);
        }
        return null;
    }

    // Depth-first search; the returned list runs from the matching child back up to the start node
    private List<Object> findPath(Object node, Object stopAt, Set<Object> visited) {
        // Each node is marked on entry, so a node reachable through more than one parent is
        // searched only once.
        visited.add(node);
        for (int i = 0, childCount = getChildCount(node); i < childCount; i++) {
            final Object next = node;
            Object child = getChild(node, i);
            final Object directChild = child;
            // The comparison uses the value the node stands for, unwrapping property nodes and
            // then externalized data by identity. The path itself records the node object
            // directChild, since that is what the tree shows.
            if (child instanceof PropertyNode) {
                child = ((PropertyNode) child).getValue();
            }
            if (child != stopAt && child instanceof AMFExternalizedObject) {
                child = ((AMFExternalizedObject) child).getData();
            }
            if (child == stopAt) {
                ArrayList<Object> result = new ArrayList<>();
                result.add(directChild);
                result.add(next);
                return result;
            }
            if (visited.contains(directChild)) {
                continue;
            }
            // On a hit deeper down, each level appends its own node as the recursion unwinds, so
            // the list grows from the match back towards the start node.
            List<Object> result = findPath(directChild, stopAt, visited);
            if (result != null) {
                result.add(next);
                return result;
            }
        }
        return null;
    }

    @Override
    protected String getTypeName(Object value) {
        // AMF values report their own type name first, so an AMFType that is also a Collection is
        // not given the blank collection label below.
        if (value instanceof AMFType) {
            return ((AMFType) value).getType();
        }
        if (value instanceof AmfStream) {
            return "Stream";
        }
        if (value instanceof AmfMessage) {
            return "Message";
        }
        if (value instanceof AMFBody) {
            return "Body Part";
        }
        if (value instanceof AMFHeader) {
            return "Header Part";
        }
        if (value instanceof Collection) {
            return "";
        }

        return super.getTypeName(value);
    }

    @Override
    protected Object formatValue(Object value) {
        // Typed objects show their class name in the value column.
        if (value instanceof AMFTypedObject) {
            return ((AMFTypedObject) value).getName();
        }

        // Container values show no inline value; their content appears as child rows.
        if (value instanceof AMFBody || value instanceof AMFHeader || value instanceof AmfMessage
                || value instanceof AMFMixedArray || value instanceof AmfCollection) {
            return null;
        }

        if (value instanceof AMFWrapper) {
            // A wrapper displays whatever it refers to, recursively, so a reference to a typed
            // object still shows that object's class name. A wrapper with no target falls back to
            // the default formatting.
            final AMFReferable classDefinition = ((AMFWrapper) value).getReferable();
            if (classDefinition != null) {
                return formatValue(classDefinition);
            } else {
                return super.formatValue(value);
            }
        }

        return super.formatValue(value);
    }

    @Override
    protected final Object getChildOf(Object node, int index) {
        Object[] children = childrenCache.get(node);
        if (children == null) {
            children = new Object[getChildCount(node)];
            childrenCache.put(node, children);
        }
        // Only missing slots are filled, so each child is built once and later calls return the
        // cached instance.
        if (children[index] == null) {
            children[index] = createChild(node, index);
        }
        return children[index];
    }

    protected Object createChild(Object parent, int index) {
        if (parent instanceof AmfMessage) {
            switch (index) {
                case 0:
                    return new PropertyNode("Header", ((AmfMessage) parent).getHeaders());
                case 1:
                    return new PropertyNode("Body", ((AmfMessage) parent).getBodies());
                default:
                    return null;
            }
        }

        // Any index of 2 or above maps to the content, matching the fixed count of 3 in
        // getChildCountOf.
        if (parent instanceof AMFBody) {
            switch (index) {
                case 0:
                    return new BeanPropertyAccessor("Target", parent, "target");
                case 1:
                    return new BeanPropertyAccessor("Response", parent, "response");
                case 2:
                default:
                    return new BeanPropertyAccessor("Content", parent, "data");
            }
        }

        if (parent instanceof AMFHeader) {
            switch (index) {
                case 0:
                    return new BeanPropertyAccessor("Name", parent, "name");
                case 1:
                    return new BeanPropertyAccessor("Must Understand", parent, "mustUnderstand");
                default:
                    return new BeanPropertyAccessor("Content", parent, "content");
            }
        }

        if (parent instanceof AMFMixedArray) {
            boolean canEdit;
            // An externalized object whose data is itself a mixed array passes the request through
            // to that array, so the entries appear directly under the externalized node. Any other
            // data is shown as a single unnamed child, matching the count of 1 in getChildCountOf.
            if (parent instanceof AMFExternalizedObject) {
                final Object value = ((AMFExternalizedObject) parent).getData();
                if (value instanceof AMFMixedArray) {
                    return getChild(value, index);
                } else {
                    return new PropertyNode("", value);
                }
            }

            // Entries of a typed object are editable only when its class definition is dynamic;
            // plain mixed arrays are always editable.
            if (parent instanceof AMFTypedObject) {
                canEdit = ((AMFTypedObject) parent).getClassDefinition().isDynamic();
            } else {
                canEdit = true;
            }
            // Child indices follow the array's key order, so index i is the i-th key in that
            // order.
            final String name = ((AMFMixedArray) parent).getKeysInOrder().get(index);
            return new MapProperty(name, (AMFMixedArray) parent, canEdit);
        }

        if (parent instanceof List) {
            return new ListElementAccessor("[" + index + "]", (List<Object>) parent, index);
        }

        if (parent instanceof AMFWrapper) {
            final AMFWrapper reference = (AMFWrapper) parent;
            // A reference shows the children of its target. Through getChild they are cached under
            // the target, so every reference to the same object shares one set of child nodes.
            return getChild(reference.getReferable(), index);
        }

        return null;
    }

    @Override
    protected int getChildCountOf(Object parent) {
        if (parent instanceof AmfMessage) {
            return 2;
        }
        if (parent instanceof AMFBody) {
            return 3;
        }
        if (parent instanceof AMFHeader) {
            return 3;
        }
        if (parent instanceof AMFMixedArray) {
            if (parent instanceof AMFExternalizedObject) {
                final Object value = ((AMFExternalizedObject) parent).getData();
                if (value instanceof AMFMixedArray) {
                    return getChildCount(value);
                } else {
                    return 1;
                }
            }
            return ((AMFMixedArray) parent).size();
        }
        // Lists and other collections count their elements; only lists get element nodes in
        // createChild.
        if (parent instanceof Collection) {
            return ((Collection<?>) parent).size();
        }
        if (parent instanceof AMFWrapper) {
            final AMFWrapper reference = (AMFWrapper) parent;
            final AMFReferable classDefinition = reference.getReferable();
            // A reference with no target has no children, which keeps createChild from ever being
            // asked to look inside a null target.
            if (classDefinition != null) {
                return getChildCount(classDefinition);
            } else {
                return 0;
            }
        }

        return 0;
    }
}
