/*
 * Walks an array of model nodes with the recursive visitor and sorts each qualifying response into
 * HTML, feed and CSS lists by its media type. Callers run collect and then read the three lists
 * through their getters. A ValidatedTransaction is unwrapped and handled like a bare transaction.
 */
package com.solsavo.validator;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecursiveModelVisitor;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.lib.ContentTypeUtils;

import lombok.Getter;

final class ResourceCollector extends RecursiveModelVisitor
{
    @Getter
    private final UniqueTransactionResponseList htmlResponses = new UniqueTransactionResponseList();
    @Getter
    private final UniqueTransactionResponseList feedResponses = new UniqueTransactionResponseList();
    @Getter
    private final UniqueTransactionResponseList cssResponses = new UniqueTransactionResponseList();

    public final void collect(ModelNode2[] nodes)
    {
        visitAll(nodes);
    }

    @Override
    public final void visit(ValidatedTransaction result)
    {
        visit(result.getTransaction());
    }

    @Override
    public final void visit(TransactionRecord rt)
    {
        // Only completed transactions with a header, a body and no error qualify; a 3xx response
        // must also have a size above zero, e.g. 304 with size 0 gives 304/100 == 3 and is
        // skipped, while a 200 passes at any size.
        if (rt.getResponseHeader() != null && rt.hasResponseBody() && rt.getStatus() == ProxyEventStatus.COMPLETE && rt.getErrorMessage() == null &&
                (rt.getResponseStatus2() / 100 != 3 || rt.getResponseSize() > 0L)) {

            String mediaType = ContentTypeUtils.getMediaType(rt.getResponseHeader());
            if ("text/html".equals(mediaType) || "application/xhtml+xml".equals(mediaType)) {
                htmlResponses.add(rt);
            }
            // The three checks are independent rather than else-if, so a media type matching more
            // than one goes into each matching list.
            if ("application/rss+xml".equals(mediaType) || "application/atom+xml".equals(mediaType) || ContentTypeUtils.isXml(mediaType)) {
                feedResponses.add(rt);
            }
            if ("text/css".equals(mediaType)) {
                cssResponses.add(rt);
            }
        }
    }
}
