/*
 * Root node of the tree, recording its creation time in milliseconds and a dirty flag.
 */
package com.xk72.charles.model;

@Deprecated
public class 
Session extends ModelNode
{
    private static final long serialVersionUID = -3104330699800632259L;

    private long whenCreated;

    /**
     * Transient, so it reads back as false after deserialization.
     */
    private transient volatile boolean dirty;

    public Session()
    {
        super();
        // Defaults to construction time; ModelMapper replaces it with the source session's time.
        whenCreated = System.currentTimeMillis();
    }

    @Override
    public void
    accept(ModelVisitor v)
    {
    }

    @Override
    public String
    toString()
    {
        return "Session";
    }

    public long 
    getWhenCreated()
    {
        return whenCreated;
    }

    public void 
    setWhenCreated(long whenCreated)
    {
        this.whenCreated = whenCreated;
    }

    public boolean 
    isDirty()
    {
        return dirty;
    }

    public void 
    setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

}
