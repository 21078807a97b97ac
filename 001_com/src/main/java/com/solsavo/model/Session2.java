package com.solsavo.model;

import com.solsavo.lib.UrlDecoder;
import com.xk72.common.net.Location;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.proxy.lib.UrlUtil;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Root of the recording model tree.
 * <p>
 * A {@code Session} parents the {@link Host2} nodes under which recorded
 * transactions are filed by path. It also maintains auxiliary indexes:
 * <ul>
 *     <li>{@link #transactionsByUrl} — weak pointers from a request URL
 *         back to its transaction, filled by
 *         {@link #indexTransaction(com.solsavo.model.RecordedExchange)}
 *         and used by {@link #findReferrer(com.solsavo.model.RecordedExchange)}.</li>
 *     <li>{@link #hosts} — a cache of host nodes keyed by URL prefix, used by
 *         {@link #getOrCreateHostNode(RecordedExchange)}.</li>
 * </ul>
 * Tree mutators ({@link #addTransaction(RecordedExchange)},
 * {@link #removeChild(ModelNode2)}, {@link #removeAllChildren()},
 * {@link #addSession(Session2)}) keep these indexes in sync.
 */
public class Session2 extends ModelNode2 {

  @Getter
  @Setter
  private long creationTime = System.currentTimeMillis();

  /**
   * Weak values: an entry stops resolving once its exchange is collected, and findReferrer then
   * gets null.
   */
  private transient Map<String, WeakReference<RecordedExchange>> transactionsByUrl;

  private transient Map<String, Host2> hosts = new HashMap<>();

  /**
   * True whenever the session's tree has changed since
   * {@link #setModified(boolean)} was last cleared.
   */
  @Getter
  @Setter
  private transient volatile boolean modified;

  public Session2() {
    // Concurrent map, because indexing and lookup run from proxy listener callbacks.
    transactionsByUrl = new ConcurrentHashMap<>();
  }

  @Override
  public void accept(final ModelVisitor visitor) {
    visitor.visitSession(this);
  }

  @Override
  public final void removeAllChildren() {
    // The host cache is cleared first, so no later lookup returns a host node that is being
    // removed.
    synchronized (hosts) {
      hosts.clear();
    }
    super.removeAllChildren();
    synchronized (transactionsByUrl) {
      transactionsByUrl.clear();
    }
    modified = true;
  }

  @Override
  public String toString() {
    return "Session";
  }

  @Override
  public final boolean removeChild(final @NonNull ModelNode2 child) {
    if (child instanceof Host2 host) {
      // Dropping the cache entry makes the next transaction with this prefix create a new host
      // node.
      final String prefix = Host2.toUrlPrefix(host);
      synchronized (hosts) {
        hosts.remove(prefix);
      }
    }
    return super.removeChild(child);
  }

  /**
   * Indexes a transaction for referrer linking, attaches it to
   * its referrer (if any), and records it under the appropriate
   * host/path node.
   *
   * @param transaction the exchange to add; never null.
   */
  public final void addTransaction(final @NonNull RecordedExchange transaction) {
    indexTransaction(transaction);
    final RecordedExchange referrer = findReferrer(transaction);
    if (referrer != null) {
      linkTransactions(transaction, referrer);
    }
    applyHtmlReferrer(transaction);
    recordTransaction(transaction);
  }

  /**
   * Adds a {@link TransactionPair} by routing it to the matching host/path
   * node and appending it.
   *
   * @param t the pair to add; never null.
   */
  public final void addTransactionPair(final @NonNull TransactionPair t) {
    getOrCreateHostNode(t.getTransaction()).addTransactionPair(t);
    modified = true;
  }

  /**
   * Moves every leaf transaction in the supplied session into this
   * session.
   *
   * @param side the session whose contents will be moved into this one.
   */
  public final void addSession(final @NonNull Session2 side) {
    addAllNodes(side.getChildren());
  }

  private void addAllNodes(final List<@NonNull ModelNode2> children) {
    // Copied because rx.remove() changes the source session's child list during the loop.
    final List<@NonNull ModelNode2> copy = new ArrayList<>(children);
    for (final ModelNode2 node : copy) {
      if (node instanceof RecordedExchange rx) {
        // remove node from the previous session
        rx.remove();
        // add to the current session
        addTransaction(rx);
      } else {
        addAllNodes(node.getChildren());
      }
    }
  }

  /**
   * Indexes a transaction's URL so {@link #findReferrer(com.solsavo.model.RecordedExchange)}
   * can locate it as a potential origin for later requests. No-op if the
   * URL is not HTTP(S) or cannot be decoded.
   *
   * @param tx the transaction to index.
   */
  final void indexTransaction(final RecordedExchange tx) {
    if (tx.isHttpScheme()) {
      try {
        // The key is built the same way findReferrer builds its lookup key, so the two match. A
        // later transaction with the same URL replaces the entry.
        final String key = UrlDecoder.decode(UrlBuilder.getUrl(tx));
        // weak reference so the index does not keep the transaction alive
        final WeakReference<RecordedExchange> value = new WeakReference<>(tx);
        transactionsByUrl.put(key, value);
      } catch (final IllegalArgumentException exception) {
        // possible bad URL encoding between protocol, host, port, and file name
      }
    }
  }

  /**
   * Records the relationship between a request and the exchange that
   * referred to it.
   *
   * @param request the child request exchange.
   * @param origin  the origin (referrer) exchange.
   */
  final void linkTransactions(final RecordedExchange request, final RecordedExchange origin) {
    if (origin != null) {
      origin.addReferee(request);
      modified = true;
    }
  }

  /**
   * Resolves the {@code Referer} header on this transaction to the
   * recorded exchange with that URL, using the index built by
   * {@link #indexTransaction(com.solsavo.model.RecordedExchange)}.
   *
   * @param request the exchange whose referrer is looked up.
   * @return the origin transaction, or {@code null} if there are no request
   *         headers, no {@code Referer}, no matching indexed transaction, or
   *         the match is the request itself.
   */
  final RecordedExchange findReferrer(final RecordedExchange request) {
    RecordedExchange referrer = null;
    if (request.getRequestHeader() != null) {
      final String referer = request.getRequestHeader().get("Referer");
      if (referer != null) {
        try {
          final URL url = UrlUtil.parseUrl(referer);
          final String decode = UrlDecoder.decode(UrlBuilder.buildUrl(url.getProtocol(),
              url.getHost(), url.getPort(), url.getFile()));
          // A collected or missing entry gives null.
          final WeakReference<RecordedExchange> ref = transactionsByUrl.get(decode);
          referrer = ref != null ? ref.get() : null;
          // An exchange is never its own referrer.
          if (referrer == request) {
            referrer = null;
          }
        } catch (final MalformedURLException | IllegalArgumentException e) {
          // possible bad URL encoding between protocol, host, port, and file name
        }
      }
    }
    return null == request.getRequestHeader() ? null : referrer;
  }

  /**
   * When the response is a {@code text/html} document, detaches the
   * exchange from the transaction that referred to it.
   *
   * @param request the exchange to check.
   */
  final void applyHtmlReferrer(final RecordedExchange request) {
    if (request.getResponseHeader() != null) {
      final String contentType = BodyTextDecoder.getMimeType(request.getResponseHeader());
      // Exact match only: the MIME type is compared without any parameters.
      if (contentType != null && contentType.equals("text/html")) {
        final RecordedExchange referrer = findReferrer(request);
        if (referrer != null) {
          referrer.removeReferee(request);
        }
      }
    }
  }

  /**
   * Creates missing host/path nodes for the supplied
   * transaction and returns the node that owns it.
   *
   * @param tx the transaction to place; never null.
   * @return the {@link Path2} that holds {@code tx}.
   */
  protected final Path2 getOrCreateHostNode(final RecordedExchange tx) {
    boolean added = false;
    Host2 host;

    // attempt to locate an existing host node
    final String prefix = Host2.toUrlPrefix(tx);
    final String path = tx.getPath();
    // Lookup and insert in the cache happen together, so only one thread creates a host for a
    // prefix.
    synchronized (hosts) {
      host = hosts.get(prefix);
      if (host == null) {
        // since we couldn't find a host for this transaction, create one
        added = true;
        host = new Host2();
        host.setScheme(tx.getProtocol());
        host.setHost(tx.getHost());
        host.setPort(tx.getPort());
        host.setLocationPort(tx.getActualPort());
        host.setTunnel(tx.isTunnel());
        // keep the host mapped to the transaction so we can quickly discover it next time
        hosts.put(prefix, host);
      }
    }

    if (added) {
      // Only the thread that created the host adds it, so each host is added once. This runs
      // outside the cache lock.
      addChild(host);
    }

    // An h2 ALPN or HTTP/2 header fields mark the host secure. It is never cleared here.
    if (!host.isSecure() && ("h2".equals(tx.getAlpnProtocol()) || tx
        .getRequestHeader() instanceof Http2Fields)) {
      host.setSecure(true);
    }

    Path2 current = host;

    // step through each path segment
    final StringTokenizer st = new StringTokenizer(path + "END", "/");
    while (st.hasMoreTokens()) {
      final String token = st.nextToken();
      if (!st.hasMoreTokens()) {
        break;
      }
      current = current.getOrCreateChild(token);
    }

    return current;
  }

  /**
   * Files an exchange into the appropriate host/path node.
   *
   * @param tx the transaction to place; never null.
   */
  protected final void recordTransaction(final @NonNull RecordedExchange tx) {
    final Path2 endPoint = getOrCreateHostNode(tx);
    endPoint.addTransaction(tx);
    // Set after filing, so the flag covers the new nodes.
    modified = true;
  }

  @Override
  public Location getLocation() {
    return null;
  }

}
