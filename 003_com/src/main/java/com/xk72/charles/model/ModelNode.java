/*
 * Base of a tree in which each node owns a lazily created list of children and links to a single
 * parent. addChild sets the parent link, and setParent refuses to replace an existing one, so a
 * node sits under one parent unless it is first detached with null. The parent link is transient
 * and is rebuilt from the children list on deserialization. Most methods lock on the node itself.
 */
package com.xk72.charles.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

@Deprecated
public abstract class
ModelNode implements Serializable
{
    private static final long serialVersionUID = -4687613433043344656L;

    /**
     * Null until the first addChild; every reader treats null as no children.
     */
    protected List<@NonNull ModelNode> children;

    /**
     * Transient because readObject rebuilds it from the parent's children list.
     */
    protected transient volatile ModelNode parent;
    
    public synchronized void 
    addChild(@NonNull ModelNode node) 
    {
        if (children == null)
        {
            children = new ArrayList<@NonNull ModelNode>(1);
        }
        // A node equal to one already present is skipped, and its parent link is left untouched.
        if (!children.contains(node))
        {
            // setParent runs before the add, so a node that already has a parent throws and is not
            // added.
            node.setParent(this);
            children.add(node);
        }
    }
    
    protected synchronized void 
    setParent(ModelNode parent)
    {
        // a node may be detached by passing null, but never attached to a second parent
        if (parent != null && this.parent != null)
        {
            throw new IllegalStateException("ModelNode may only have one parent");
        }
        this.parent = parent;
    }
    
    private void 
    writeObject(ObjectOutputStream out) throws IOException 
    {
        // Holding the lock keeps addChild from changing children while they are written.
        synchronized (this)
        {
            out.defaultWriteObject();            
        }
    }
    
    private void 
    readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
    {
        in.defaultReadObject();
        if (children != null)
        {
            for (ModelNode child : children)
            {
                child.parent = this;
            }
        }
    }
    
    public synchronized int 
    size()
    {
        if (children != null)
        {
            return children.size();
        }
        return 0;
    }
    
    public synchronized boolean 
    isEmpty()
    {
        if (children != null)
        {
            return children.isEmpty();
        }
        return true;
    }
    
    @Override
    abstract public String 
    toString();

    public synchronized List<@NonNull ModelNode> 
    getChildren()
    {
        if (children != null)
        {
            // A read-only view backed by the list, so later additions show through it.
            return Collections.unmodifiableList(children);
        }
        return Collections.emptyList();
    }
    
    public ModelNode
    getParent()
    {
        return parent;
    }

    abstract public void accept(ModelVisitor v);
}
