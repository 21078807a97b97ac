package com.solsavo.model;

import com.solsavo.lib.UrlCodec;
import com.xk72.common.net.Location;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.ContentTypes;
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

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public class Session2 extends ModelNode2 {

  private long createdTime = System.currentTimeMillis();
  private transient Map<String, WeakReference<TransactionRecord>> transactionIndex;
  private transient Map<String, Host2> hosts = new HashMap<String, Host2>();
  private transient volatile boolean dirty;

  public Session2() {
    transactionIndex = new ConcurrentHashMap<String, WeakReference<TransactionRecord>>();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public final void removeAllChildren() {
    synchronized (hosts) {
      hosts.clear();
    }
    super.removeAllChildren();
    synchronized (transactionIndex) {
      transactionIndex.clear();
    }
    dirty = true;
  }

  @Override
  public String toString() {
    return "Session2";
  }

  @Override
  public final boolean removeChild(@NonNull ModelNode2 pChild) {
    if (pChild instanceof Host2) {
      final Host2 host = (Host2) pChild;
      final String key = Host2.hostKey(host);
      synchronized (hosts) {
        hosts.remove(key);
      }
    }
    return super.removeChild(pChild);
  }

  public final void addTransaction(@NonNull TransactionRecord aTransactionRecord) {
    indexTransaction(aTransactionRecord);
    final TransactionRecord referrer = findReferrer(aTransactionRecord);
    if (referrer != null) {
      linkToReferrer(aTransactionRecord, referrer);
    }
    attachToReferrer(aTransactionRecord);
    this.addToHierarchy(aTransactionRecord);
  }

  public final void addPair(@NonNull TransactionPair pair) {
    final PathNode node = getOrCreateNode(pair.getOriginal());
    node.addChild(pair);
    dirty = true;
  }

  /**
   * Moves the transactions of {@code other} into this session.
   */
  public final void merge(@NonNull Session2 other) {
    addAllNodes(other.getChildren());
  }

  private void addAllNodes(List<@NonNull ModelNode2> aNodeList) {
    for (final ModelNode2 node : new ArrayList<ModelNode2>(aNodeList)) {
      if (node instanceof TransactionRecord) {
        node.detach();
        addTransaction((TransactionRecord) node);
      } else {
        addAllNodes(node.getChildren());
      }
    }
  }

  final void indexTransaction(TransactionRecord tx) {
    if (tx.isHttp()) {
      try {
        final String key = UrlCodec.decode(UrlBuilder.getUrl(tx));
        final WeakReference<TransactionRecord> ref = new WeakReference<TransactionRecord>(tx);
        transactionIndex.put(key, ref);
      } catch (final IllegalArgumentException e) {
        // not indexed
      }
    }
  }

  final void linkToReferrer(TransactionRecord aTransactionRecord, TransactionRecord referrer) {
    if (referrer != null) {
      referrer.addReferee(aTransactionRecord);
      dirty = true;
    }
  }

  final TransactionRecord findReferrer(TransactionRecord aTransactionRecord) {
    if (aTransactionRecord.getRequestHeader() != null) {
      final String referrer = aTransactionRecord.getRequestHeader().get("Referer");
      if (referrer != null) {
        try {
          URL referrerUrl;
          TransactionRecord referrerRecord = null;
          referrerUrl = UrlUtil.newUrl(referrer);
          final String key = UrlCodec.decode(UrlBuilder.buildUrl(referrerUrl.getProtocol(), referrerUrl.getHost(), referrerUrl.getPort(),
            referrerUrl.getFile()));
          final WeakReference<TransactionRecord> ref = transactionIndex.get(key);
          referrerRecord = ref != null ? ref.get() : null;
          if (referrerRecord == aTransactionRecord) {
            referrerRecord = null;
          }
          return referrerRecord;
        } catch (final MalformedURLException e) {
        } catch (final IllegalArgumentException e) {
        }
      }
    }
    return null;
  }

  final void attachToReferrer(TransactionRecord aTransactionRecord) {
    if (aTransactionRecord.getResponseHeader() != null) {
      final String mimeType = ContentTypes.getMimeType(aTransactionRecord.getResponseHeader());
      if (mimeType != null && mimeType.equals("text/html")) {
        final TransactionRecord referrer = findReferrer(aTransactionRecord);
        if (referrer != null) {
          referrer.removeReferee(aTransactionRecord);
        }
      }
    }
  }

  protected final PathNode getOrCreateNode(TransactionRecord aTransactionRecord) {
    final String key = Host2.hostKey(aTransactionRecord);
    final String path = aTransactionRecord.getPath();
    Host2 host;
    synchronized (hosts) {
      host = hosts.get(key);
      if (host == null) {
        host = new Host2();
        host.setScheme(aTransactionRecord.getProtocol());
        host.setHost(aTransactionRecord.getHost());
        host.setPort(aTransactionRecord.getPort());
        host.setResolvedPort(aTransactionRecord.getActualPort());
        host.setTunnel(aTransactionRecord.isTunnel());
        // in the session before other requests can find it, else what they add to it is never announced to the session's listeners
        addChild(host);
        hosts.put(key, host);
      }
    }
    if (!host.isHttp2() && ("h2".equals(aTransactionRecord.getAlpnProtocol())
      || aTransactionRecord.getRequestHeader() instanceof Http2Fields)) {
      host.setHttp2(true);
    }
    PathNode node = host;
    final StringTokenizer tokenizer = new StringTokenizer(path + "END", "/");
    while (tokenizer.hasMoreTokens()) {
      final String token = tokenizer.nextToken();
      // the last segment is left for the transaction itself
      if (!tokenizer.hasMoreTokens()) {
        break;
      }
      node = node.getOrAddChild(token);
    }
    return node;
  }

  /**
   * A CONNECT's record is added before its protocol and tunnel flag are set, so the host it went
   * under lacks them; once it is a tunnel, or its host has no scheme (a failed CONNECT to a host
   * with SSL proxying enabled is no tunnel), it moves to the host that they name. The host left
   * empty goes, as PathNode.removeChild prunes empty branches.
   */
  final void moveTunnelToHost(TransactionRecord aTransactionRecord) {
    final ModelNode2 parent = aTransactionRecord.getParent();
    final Host2 host = parent instanceof PathNode node ? node.getRoot() : null;
    if (host != null && (aTransactionRecord.isTunnel() || host.getProtocol() == null)
      && !Host2.hostKey(host).equals(Host2.hostKey(aTransactionRecord))) {
      parent.removeChild(aTransactionRecord);
      addToHierarchy(aTransactionRecord);
    }
  }

  protected final void addToHierarchy(@NonNull TransactionRecord aTransactionRecord) {
    final PathNode node = getOrCreateNode(aTransactionRecord);
    node.addChild(aTransactionRecord);
    dirty = true;
  }

  public final void stopRecording() {
    final Date endTime = new Date();
    accept(new TransactionCollector(transaction -> {
      if (transaction.getEndTime() == null) {
        if (transaction.getRequestCompleteTime() == null) {
          transaction.setRequestCompleteTime(endTime);
        }
        transaction.setEndTime(endTime);
        transaction.appendNotes("Recording stopped while transaction was in progress");
        transaction.fireChanged(new ModelEvent(transaction));
      }
    }));
  }

  @Override
  public final Location getLocation() {
    return null;
  }

  @Generated
  public final long getCreatedTime() {
    return createdTime;
  }

  @Generated
  public final void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }

  @Generated
  public final boolean isDirty() {
    return dirty;
  }

  @Generated
  public final void setDirty(boolean dirty) {
    this.dirty = dirty;
  }


  // The names under which the callers in the other parts reach the members above.

  public final void add(@NonNull TransactionRecord transaction) {
    addTransaction(transaction);
  }

  protected final void recordTransaction(@NonNull TransactionRecord transaction) {
    addToHierarchy(transaction);
  }

  public final void addTransactionPair(@NonNull TransactionPair pair) {
    addPair(pair);
  }

  public final void addEvent(@NonNull TransactionPair pair) {
    addPair(pair);
  }

  public final void addSession(@NonNull Session2 other) {
    merge(other);
  }

  public final void linkTransactions(TransactionRecord transaction, TransactionRecord referrer) {
    linkToReferrer(transaction, referrer);
  }

  public final void applyHtmlReferrer(TransactionRecord transaction) {
    attachToReferrer(transaction);
  }

  protected final PathNode getOrCreateHostNode(TransactionRecord transaction) {
    return getOrCreateNode(transaction);
  }

  protected final PathNode findHost(TransactionRecord transaction) {
    return getOrCreateNode(transaction);
  }

  public final long getCreationTime() {
    return getCreatedTime();
  }

  public final void setCreationTime(long createdTime) {
    setCreatedTime(createdTime);
  }

  public final long getWhenCreated() {
    return getCreatedTime();
  }

  public final void setWhenCreated(long createdTime) {
    setCreatedTime(createdTime);
  }

  public final boolean isModified() {
    return isDirty();
  }

  public final void setModified(boolean modified) {
    setDirty(modified);
  }
}
