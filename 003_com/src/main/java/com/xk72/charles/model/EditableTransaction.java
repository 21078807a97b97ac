/*
 * Holds two transactions as one node in the model tree. The source supplies the start and end
 * times, and the working transaction supplies the label, the URL and the size and time totals. The
 * working transaction is linked back to this node as its parent, both when it is set and after
 * deserialization. The source never gets a parent link from this class.
 */
package com.xk72.charles.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

/**
 * Pairs a transaction with the source transaction it was created from.
 * Start and end times are taken from the source; the remaining getters
 * delegate to the transaction.
 */
@Deprecated
public class 
EditableTransaction extends ModelNode 
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Used only for start and end times; setSource never touches its parent link, so it can also
     * sit elsewhere in the tree.
     */
    private Transaction source;
    private Transaction transaction;
    
    @Override
    public void
    accept(ModelVisitor v)
    {
    }

    /**
     * ModelNode keeps its parent field transient and only restores it for entries in children, so
     * the working transaction, held in its own field, must be relinked here or its getParent would
     * return null after loading.
     */
    private void 
    readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
    {
        in.defaultReadObject();
        if (transaction != null)
        {
            transaction.parent = this;
        }
    }

    public Transaction 
    getSource()
    {
        return source;
    }

    public void 
    setSource(Transaction source)
    {
        this.source = source;
    }

    public Transaction 
    getTransaction()
    {
        return transaction;
    }
    
    public void 
    setTransaction(Transaction transaction)
    {
        // Detach the old transaction first so it can later be attached to another node without
        // setParent throwing.
        if (this.transaction != null)
        {
            this.transaction.setParent(null);
        }
        this.transaction = transaction;
        if (transaction != null)
        {
            // clear any previous parent so that attaching to this node is allowed
            transaction.setParent(null);
            transaction.setParent(this);
        }
    }

    public Date
    getEndTime()
    {
        // Both time getters read the source, not the working transaction.
        return source.getEndTime();
    }

    public Date
    getStartTime()
    {
        return source.getStartTime();
    }

    @Override
    public String
    toString()
    {
        // Returns null when no working transaction is set, as toUrlString does.
        if (transaction != null)
        {
            return transaction.toString();
        }
        return null;
    }

    public String
    toUrlString()
    {
        if (transaction != null)
        {
            return transaction.toUrlString();
        }
        return null;
    }
    
    public Date 
    getEarliestStartTime()
    {
        // These totals read the working transaction without a null check, so a transaction must be
        // set before any of them is called.
        return getTransaction().getEarliestStartTime();
    }

    public Date 
    getLatestTime()
    {
        return getTransaction().getLatestTime();
    }

    public long 
    getTotalRequestSize()
    {
        return getTransaction().getTotalRequestSize();
    }

    public long 
    getTotalResponseSize()
    {
        return getTransaction().getTotalResponseSize();
    }

    public long 
    getTotalSize()
    {
        return getTransaction().getTotalSize();
    }

    public long 
    getHandshakeSize()
    {
        return getTransaction().getHandshakeSize();
    }

}
