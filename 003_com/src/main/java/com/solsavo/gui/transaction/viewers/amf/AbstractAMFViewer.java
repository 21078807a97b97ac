/*
 * Base for AMF transaction viewers: it reports the AMF content type and accepts a transaction side
 * only when the header text read for it is one of two AMF media types.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractContentViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractAMFViewer<@NonNull V extends TransactionViewer2> extends AbstractScrollPaneTransactionViewer<V>
{

    public AbstractAMFViewer(@NonNull Class<V> viewerClass)
    {
        super(viewerClass);
    }
    
    @Override
    public final ViewerContentType getContentType()
    {
        return ViewerContentType.AMF;
    }
    
    @Override
    public boolean canView(@NonNull RecordedTransaction transaction, @NonNull TransactionSide side)
    {
        String contentType = AbstractContentViewer.getHeaderText(transaction, side);
        // The comparison is exact, so a value carrying extra parameters after the media type does
        // not match.
        return contentType != null && (contentType.equals("application/x-amf") || contentType.equals("application/x-amf3-object"));
    }
}
