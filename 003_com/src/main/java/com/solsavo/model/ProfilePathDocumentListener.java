/*
 * Session root that files recorded transactions into a tree of host nodes and path nodes. add
 * first indexes each HTTP transaction in a weak map keyed by its decoded URL. It then links the
 * transaction to the earlier transaction named in its Referer header, undoes that link for HTML
 * responses, and finally places the transaction under its host and path node. hostNodes holds one
 * HostNode per host key and is guarded by synchronizing on the map. The volatile dirty flag is set
 * after each change. stopRecording closes out transactions that are still in progress.
 */
package com.solsavo.model;

import com.solsavo.lib.UrlCodec;
import com.xk72.common.net.Location;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.proxy.lib.UrlUtil;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jdt.annotation.NonNull;

public class ProfilePathDocumentListener extends ModelNode2 {
	/**
	 * Set to the creation time in the constructor; after that it changes only through
	 * setLastActive.
	 */
	private long lastActive;
	
	/**
	 * Raised after every change to the tree or to the links between transactions. Only setDirty
	 * ever lowers it.
	 */
	private transient volatile boolean dirty;
	
	/**
	 * Maps each decoded URL to a weak reference, so the index does not keep transactions alive. A
	 * later transaction with the same URL replaces the earlier entry.
	 */
	private transient Map<String, WeakReference<RecordedTransaction>> weakTransactions;
	
	/**
	 * HashMap that is read and written only while synchronized on itself.
	 */
	private transient Map<String, HostNode> hostNodes = new HashMap<>();

    public ProfilePathDocumentListener() {
    	lastActive = System.currentTimeMillis();
        weakTransactions = new ConcurrentHashMap<>();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public final void removeAllChildren() {
    	// The host index must be emptied as well; otherwise hostNodeFor would reuse a HostNode
    	// that is no longer a child and would never re-add it.
    	synchronized (hostNodes) {
			hostNodes.clear();
		}
    	
        super.removeAllChildren();

        synchronized (weakTransactions) {
            weakTransactions.clear();
        }

		dirty = true;
    }
    
    @Override
    public String toString() {
    	return "Session";
    }

    @Override
    public final boolean removeChild(@NonNull ModelNode2 child) {
        // Drops the HostNode's entry from the index, so a later hostNodeFor for that key builds
        // and attaches a fresh node instead of reusing the removed one.
        if (child instanceof HostNode) {
            String part = HostNode.toUrlString((HostNode)child);

            synchronized (hostNodes) {
				hostNodes.remove(part);
			}
        }
        
        return super.removeChild(child);
    }

    /**
     * @param transaction must not be null
     */
    public final void add(@NonNull RecordedTransaction transaction) {
        // Indexing happens first, so findReferrer has to guard against a transaction whose Referer
        // matches its own URL.
        indexTransaction(transaction);

        RecordedTransaction referrer = null;
        if ((referrer = findReferrer(transaction)) != null) {
            linkReferrer(transaction, referrer);
        }

        // For a text/html response, this finds the same referrer again and removes the link that
        // was just made, so HTML pages are never kept as referees.
        linkHtmlToReferrer(transaction);

        recordTransaction(transaction);
    }
    
    /**
     * @param event must not be null
     */
    public final void addEvent(@NonNull TransactionView event) {
    	// Routes the event to the resource node for its transaction; the host and path nodes are
    	// created if they are missing.
    	hostNodeFor(event.getTransaction()).accept(event);
		
		dirty = true;
    }

    /**
     * @param session must not be null
     */
    public final void addSession(@NonNull ProfilePathDocumentListener session) {
        addTree(session.getChildren());
    }

    /**
     * Walks the tree depth-first. Each RecordedTransaction is detached from its current place and
     * then filed here through add, which re-indexes and relinks it. Every other node is descended
     * into.
     */
    private void addTree(List<@NonNull ModelNode2> nodes) {
        /* Iterate over a copy of the list. */
        for (ModelNode2 node : new ArrayList<>(nodes)) {
            if (node instanceof RecordedTransaction) {
                RecordedTransaction transaction = (RecordedTransaction)node;

                node.detach();

                add(transaction);
            } else {
                addTree(node.getChildren());
            }
        }
    }

    final void indexTransaction(RecordedTransaction transaction) {
        // Only HTTP transactions are indexed. If decoding throws, the transaction is skipped and
        // can never be found as a referrer.
        if (transaction.isHttp()) {
            try {
                // The key is built the same way findReferrer builds its lookup string, so that
                // lookups can match.
                String url = UrlCodec.decode(UrlBuilder.buildUrl(transaction));
                
                WeakReference<RecordedTransaction> ref = new WeakReference<RecordedTransaction>(transaction);
                weakTransactions.put(url, ref);
            } catch (IllegalArgumentException ex) {
                // failed to index
            }
        }
    }

    final void linkReferrer(RecordedTransaction transaction, RecordedTransaction referrer) {
        // A null referrer is a no-op.
        if (referrer != null) {
            referrer.addReferee(transaction);
            
			dirty = true;
        }
    }

    /**
     * Returns null when there is no request header, no Referer, a malformed URL, no index entry, a
     * collected reference, or a match with the transaction itself.
     */
    final RecordedTransaction findReferrer(RecordedTransaction transaction) {
    	RecordedTransaction referrer = null;
    	
    	if (transaction.getRequestHeader() != null) {
    		String header = transaction.getRequestHeader().get("Referer");
    		
    		if (header != null) {
    			try {
    				URL url = UrlUtil.newUrl(header);
    				
            		// The Referer is rebuilt from protocol, host, port and file and then decoded,
            		// so it is compared in the same form as the keys written by indexTransaction.
            		String urlString = UrlCodec.decode(UrlBuilder.buildUrl(url.getProtocol(), url.getHost(), url.getPort(), url.getFile()));
                    WeakReference<RecordedTransaction> ref = weakTransactions.get(urlString);
                    
                    if (ref != null) {
                    	referrer = ref.get();
                    }
                    
                    if (referrer == transaction) {
                        referrer = null;
                    }
            	} catch (MalformedURLException ex) {
            		// ignore
            	} catch (IllegalArgumentException ex) {
            		// ignore
            	}
    		}
    	}

        return referrer;
    }

    final void linkHtmlToReferrer(RecordedTransaction transaction) {
        if (transaction.getResponseHeader() != null) {
            String mimeType = ContentTypeUtils.getMediaType(transaction.getResponseHeader());

            // Only an exact media type of text/html qualifies.
            if (mimeType != null && mimeType.equals("text/html")) {
                RecordedTransaction referrer = findReferrer(transaction);
                
                if (referrer != null) {
                	referrer.removeReferee(transaction);
                }
            }
        }
    }
    
    protected final ResourceNode hostNodeFor(RecordedTransaction transaction) {
        String part = HostNode.toUrlString(transaction);
        String path = transaction.getPath();
        boolean newEntry = false;

        HostNode hostNode;
        
        // The lookup and the insertion happen under one lock, so concurrent callers cannot create
        // two HostNodes for the same key.
        synchronized (hostNodes) {
			hostNode = hostNodes.get(part);
			
	        if (hostNode == null) {
	        	newEntry = true;
	            hostNode = new HostNode();
	            hostNode.setProtocol(transaction.getProtocol());
	            hostNode.setHost(transaction.getHost());
	            hostNode.setPort(transaction.getPort());
	            hostNode.setLocationPort(transaction.getActualPort());
	            hostNode.setTunnel(transaction.isTunnel());
	            
	            hostNodes.put(part, hostNode);
	        }
		}
        
        // The node is attached outside the lock, and only by the caller that created it, so it
        // becomes a child exactly once.
        if (newEntry) {
        	addChild(hostNode);
        }

        // Once an h2 ALPN value or an HTTP/2 request header is seen, the host is marked secure;
        // nothing here ever clears the flag.
        if (!hostNode.isSecure()) {
            if ("h2".equals(transaction.getAlpnProtocol()) ||
                transaction.getRequestHeader() instanceof Http2Fields) {

                hostNode.setSecure(true);
            }
        }

        // Walk the path segments; the last segment is not turned into a node.
        ResourceNode source = hostNode;
        // Appending END ensures that a final token always exists to be dropped. For example,
        // "/a/b/c.js" gives a, b and c.jsEND, so nodes a and b are walked and b is returned.
        // "/a/b/" gives a, b and END, so b is still kept. "/" (or a null path, which becomes
        // "nullEND") returns the host node.
        StringTokenizer tokenizer = new StringTokenizer(path + "END", "/");

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (!tokenizer.hasMoreTokens()) {
                break;
            }

            // Descends through childNamed one token at a time, starting from the host node.
            source = source.childNamed(token);
        }

        return source;
    }

    /**
     * @param transaction must not be null
     */
    protected final void recordTransaction(@NonNull RecordedTransaction transaction) {
        hostNodeFor(transaction).accept(transaction);
        
		dirty = true;
    }
    
    public final void stopRecording() {
    	final Date now = new Date();
    	
    	// A single shared Date is used, so every transaction stopped by this call gets the same
    	// completion and end time.
    	accept(new TransactionCollector(it -> {
			// Only transactions with no end time are touched. A request completion time that is
			// already recorded is kept.
			if (it.getEndTime() == null) {
				if (it.getRequestCompleteTime() == null) {
    				it.setRequestCompleteTime(now);
    			}
    			
				it.setEndTime(now);
				it.appendNotes("Recording stopped while transaction was in progress");
	        	it.fireChanged(new ModelEvent(it));
			}
    	}));
    }

    @Override
    public final Location toLocation() {
        // The session root has no location, so callers get null.
        return null;
    }

    public final long getLastActive() {
        return lastActive;
    }

    public final void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public final boolean isDirty() {
        return dirty;
    }

    /**
     * This is the only way dirty returns to false.
     */
    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
