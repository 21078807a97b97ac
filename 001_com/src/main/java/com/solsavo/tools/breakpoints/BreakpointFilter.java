/*
 * Pauses proxied HTTP traffic at configured breakpoints. The header callbacks match an event
 * against enabled rules and mark it. The matching full-message callbacks then copy the marked
 * message into a new transaction, hand it to the tool and block the proxy thread until a button
 * releases it. After release, the Breakpoint's flags decide the outcome: the edits are written
 * back into the event, the original passes unchanged, or the exchange fails.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionUpdater;
import com.solsavo.tools.CharlesToolFilter;
import com.xk72.common.net.HostMatcher;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

final class BreakpointFilter extends ProxyAdapter implements CharlesToolFilter
{
    private final BreakpointsTool tool;

    /**
     * These lists stay null until the first update. Each update swaps in new lists rather than
     * changing published ones.
     */
    private volatile List<BreakpointRule> requestRules;
    private volatile List<BreakpointRule> responseRules;

    BreakpointFilter(BreakpointsTool aTool)
    {
        this.tool = aTool;
    }

    /**
     * Only enabled rules that have a location are kept. A rule flagged for both sides lands in
     * both lists, and one flagged for neither lands in none. The lists are built locally so that
     * readers never see a partial list.
     */
    public final void update(ConfigInitializer configInitializer)
    {
        BreakpointsConfiguration config = (BreakpointsConfiguration) configInitializer;

        List<BreakpointRule> requestRules = new ArrayList<BreakpointRule>();
        List<BreakpointRule> responseRules = new ArrayList<BreakpointRule>();

        for (BreakpointRule breakpoint : config.getBreakpoints())
        {
            BreakpointRule ruleItem = breakpoint;
            if (ruleItem.isEnabled() && ruleItem.getLocation() != null)
            {
                if (ruleItem.isRequest())
                {
                    requestRules.add(ruleItem);
                }
                if (ruleItem.isResponse())
                {
                    responseRules.add(ruleItem);
                }
            }
        }
        this.requestRules = requestRules;
        this.responseRules = responseRules;
    }

    public final int getOrder()
    {
        return Integer.MAX_VALUE - 1;
    }

    /**
     * Copies the edited transaction back into the event. Method, file, protocol version and both
     * headers are copied on either side. The body comes from the request body or from the raw
     * response body, and any other side throws.
     */
    private static void applyBreakpointEdits(Breakpoint breakpoint, ProxyEvent event)
    {
        TransactionRecord transaction = breakpoint.getTransaction();
        byte[] buf;
        switch (breakpoint.getSide())
        {
        case REQUEST:
            // This check must run before the event's request header is replaced below, so it
            // reflects the original request line.
            boolean absolute = isAbsoluteRequest(event);
            HttpFields requestHeader = (HttpFields) transaction.getRequestHeader();
            // In absolute form the event's protocol, host and port are kept; in origin form they
            // are taken from the edited transaction.
            if (absolute)
            {
                requestHeader.setRequestFields(transaction.getMethod(), event.getProtocol(), event.getHost(), event.getPort(), transaction.getFile(), transaction.getProtocolVersion(), true);
            } else
            {
                requestHeader.setRequestFields(transaction.getMethod(), transaction.getProtocol(), transaction.getHost(), transaction.getPort(), transaction.getFile(), transaction.getProtocolVersion(), false);
            }
            buf = transaction.getRequestBody();
            break;

        case RESPONSE:
            buf = transaction.getRawResponseBody();
            break;

        default:
            throw new IllegalArgumentException("Unsupported side: " + breakpoint.getSide());
        }

        event.setMethod(transaction.getMethod());
        event.setFile(transaction.getFile());
        event.setProtocolVersion(transaction.getProtocolVersion());
        event.setRequestHeader(transaction.getRequestHeader() != null ? transaction.getRequestHeader().clone() : null);
        event.setResponseHeader(transaction.getResponseHeader() != null ? transaction.getResponseHeader().clone() : null);

        // A null body leaves an empty buffer of length 0. Otherwise the length is the array
        // length: 12 bytes gives 12.
        if (buf != null)
        {
            event.setReceivingBuffer(buf);
            event.setReceivingBufferLength(buf.length);
        } else
        {
            event.setReceivingBuffer(null);
            event.setReceivingBufferLength(0);
        }
    }

    private static boolean isAbsoluteRequest(ProxyEvent aEvent)
    {
        boolean absolute;
        Fields fields = aEvent.getRequestHeader();
        if (fields instanceof HttpFields && ! (fields instanceof Http2Fields))
        {
            try
            {
                absolute = !((HttpFields) fields).getRequestString().startsWith("/");
            } catch (Exception e)
            {
                return false;
            }
        } else
        {
            return false;
        }
        return absolute;
    }

    /**
     * Host matching picks the candidate rules first. A rule with a null or empty scheme accepts
     * any method; otherwise the scheme must equal the event's method ignoring case, so "post"
     * matches POST. The first accepting rule returns true.
     */
    private static boolean matchesRules(ProxyEvent aEvent, List<BreakpointRule> rules)
    {
        Collection<BreakpointRule> matches = HostMatcher.findMatches(aEvent.toLocation(), (List) rules);
        if (!(matches.isEmpty()))
        {
            for (BreakpointRule match : matches)
            {
                BreakpointRule matchedRule = match;
                if (matchedRule.getScheme() != null && matchedRule.getScheme().length() > 0) {
                    if (aEvent.getMethod() != null && aEvent.getMethod().equalsIgnoreCase(matchedRule.getScheme())) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void receivedRequestHeader(ProxyEvent aEvent)
    {
        // Marks the event and asks for the request body to be buffered, so that receivedRequest
        // receives the complete body.
        if (matchesRules(aEvent, this.requestRules))
        {
            this.markBreakpoint(aEvent);
            aEvent.setBufferRequestBody();
        }
    }

    public final void receivedRequest(ProxyEvent aEvent) throws ProxyException
    {
        // Only events marked at header time break. The mark is removed here so it is consumed
        // once, because receivedResponse tests the same key.
        if (! isMarked(aEvent)) return;
        aEvent.removeAttribute(MARK_OF_THE_BREAKPOINT);

        TransactionRecord transaction = new TransactionRecord();
        TransactionUpdater.populateTransaction(transaction, aEvent);
        transaction.setRequestBody(aEvent.getReceivingBuffer());
        Breakpoint breakpoint = new Breakpoint(transaction, TransactionSide.REQUEST);
        this.tool.showBreakpointLater(breakpoint);
        awaitRelease(breakpoint);
        // Abort sets response done and fails the exchange. Cancel sets request done, and the
        // original message continues. Execute sets neither, so the edits are applied.
        if (breakpoint.isRequestDone() || breakpoint.isResponseDone())
        {
            if (breakpoint.isResponseDone())
            {
                throw new ProxyException("Request aborted by breakpoint");
            }
            return;
        }
        applyBreakpointEdits(breakpoint, aEvent);
    }

    @Override
    public final void receivedResponseHeader(ProxyEvent aEvent)
    {
        if (matchesRules(aEvent, this.responseRules))
        {
            this.markBreakpoint(aEvent);
            // The response body is buffered and decoded so the editors receive the whole decoded
            // body.
            aEvent.setBufferResponseBody();
            aEvent.setWantResponseBodyDecoded();
        }
    }

    /**
     * SneakyThrows lets the ProxyException escape even though this override declares no checked
     * exception.
     */
    @Override
    @SneakyThrows
    public final void receivedResponse(ProxyEvent event)
    {
        if (! isMarked(event)) return;
        event.removeAttribute(MARK_OF_THE_BREAKPOINT);

        TransactionRecord transaction = new TransactionRecord();
        TransactionUpdater.populateTransaction(transaction, event);
        transaction.setResponseBody(event.getReceivingBuffer());
        Breakpoint breakpoint = new Breakpoint(transaction, TransactionSide.RESPONSE);
        this.tool.showBreakpointLater(breakpoint);
        awaitRelease(breakpoint);
        if (breakpoint.isRequestDone() || breakpoint.isResponseDone())
        {
            if (breakpoint.isResponseDone())
            {
                throw new ProxyException("Response aborted by breakpoint");
            }
            return;
        }
        applyBreakpointEdits(breakpoint, event);
    }

    /**
     * Waits on the same monitor the buttons notify. Because the loop rechecks isCompleted, a
     * completion that happened earlier skips the wait, and a wakeup without completion waits
     * again. Interrupts are ignored.
     */
    private static void awaitRelease(Breakpoint breakpoint)
    {
        synchronized (breakpoint)
        {
            while (!breakpoint.isCompleted())
            {
                try
                {
                    breakpoint.wait();
                } catch (InterruptedException e)
                {
                    // nothing to do
                }
            }
        }
    }

    private void markBreakpoint(ProxyEvent aEvent)
    {
        aEvent.setAttribute(MARK_OF_THE_BREAKPOINT, Boolean.TRUE);
        aEvent.addTag(this.tool.getName());
    }

    private static boolean isMarked(ProxyEvent event)
    {
        return Boolean.TRUE.equals(event.getAttribute(MARK_OF_THE_BREAKPOINT));
    }

    /**
     * Attribute key whose value must equal Boolean.TRUE for isMarked to count the event as marked.
     */
    private final static String MARK_OF_THE_BREAKPOINT = "Mark of the Breakpoint filter";
}
