package com.solsavo.model;

import com.app.common.util.RegexUtils;
import com.xk72.proxy.lib.ContentTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Predicate-based "delete matching" filter applied to an existing {@link Session2}.
 * Holds the criteria and the implementation of {@link #removeMatching(Session2)}.
 */
public final class SessionFilter {

  /**
   * Content types matching any of these patterns cause removal.
   */
  private final List<Pattern> excludeContentTypes = new ArrayList<Pattern>();
  /**
   * With any of these set, content types matching none of them cause removal.
   */
  private final List<Pattern> includeContentTypes = new ArrayList<Pattern>();
  private final List<Pattern> excludeHosts = new ArrayList<Pattern>();
  private final List<Pattern> includeHosts = new ArrayList<Pattern>();
  private final List<String> allowedMethods = new ArrayList<String>();
  private final List<String> blockedMethods = new ArrayList<String>();
  /**
   * Null means no size limit; hasCriteria treats it as unset.
   */
  private Long maxSize;

  public void addExcludeContentType(String p) {
    excludeContentTypes.add(compilePattern(p));
  }

  public void addIncludeContentType(String p) {
    includeContentTypes.add(compilePattern(p));
  }

  public void addExcludeHost(String p) {
    excludeHosts.add(compilePattern(p));
  }

  public void addIncludeHost(String p) {
    includeHosts.add(compilePattern(p));
  }

  public void addAllowedMethod(String m) {
    // Stored upper-cased, and record methods are upper-cased before lookup, so method comparison
    // ignores case.
    allowedMethods.add(m.toUpperCase());
  }

  public void addBlockedMethod(String m) {
    blockedMethods.add(m.toUpperCase());
  }

  public void setMaxSize(long s) {
    this.maxSize = s;
  }

  /**
   * True when at least one criterion is set.
   */
  public boolean hasCriteria() {
    return !(excludeContentTypes.isEmpty() && includeContentTypes.isEmpty() &&
      excludeHosts.isEmpty() && includeHosts.isEmpty() &&
      allowedMethods.isEmpty() && blockedMethods.isEmpty() &&
      maxSize == null);
  }

  /**
   * Detaches the transactions that match the criteria, prunes branches left
   * without transactions and returns the removed and remaining counts.
   */
  public FilterResult removeMatching(Session2 session) {
    List<TransactionRecord> allTopLevel = new ArrayList<TransactionRecord>();
    session.accept(new TransactionCollector(allTopLevel));
    int removedTopLevel = 0;
    long removedErrors = 0;
    List<TransactionRecord> toRemove = new ArrayList<TransactionRecord>();
    for (TransactionRecord record : allTopLevel) {
      boolean keep = true;
      // Removed only when strictly larger than maxSize. Once a check clears keep, the later checks
      // are skipped.
      if (maxSize != null && record.getResponseSize() > maxSize) {
        keep = false;
      }
      if (keep) {
        String contentType = ContentTypes.getMimeType(record.getResponseHeader());
        // Removed when the type matches an exclude pattern, or when include patterns exist and the
        // type is null or matches none of them.
        if (!excludeContentTypes.isEmpty() && contentType != null && matchesAny(excludeContentTypes, contentType)) {
          keep = false;
        } else if (!includeContentTypes.isEmpty() && (contentType == null || !matchesAny(includeContentTypes, contentType))) {
          keep = false;
        }
      }
      if (keep) {
        String host = record.getHost();
        // Same rule as content types: a host matching an exclude pattern is removed, and with
        // include patterns a null or non-matching host is removed.
        if (!excludeHosts.isEmpty() && host != null && matchesAny(excludeHosts, host)) {
          keep = false;
        } else if (!includeHosts.isEmpty() && (host == null || !matchesAny(includeHosts, host))) {
          keep = false;
        }
      }
      if (keep) {
        String method = record.getMethod();
        method = method != null ? method.toUpperCase() : null;
        if (!blockedMethods.isEmpty() && method != null && blockedMethods.contains(method)) {
          keep = false;
        } else if (!allowedMethods.isEmpty() && (method == null || !allowedMethods.contains(method))) {
          keep = false;
        }
      }
      if (!keep) {
        removedTopLevel++;
        // Negative error counts are clamped to zero so they cannot shrink the total.
        removedErrors += Math.max(0, record.getErrorCount());
        toRemove.add(record);
      }
    }
    // Records are detached only after every record has been evaluated.
    for (TransactionRecord tx : toRemove) {
      tx.detach();
    }
    // Remove branches left without any transaction.
    pruneEmptyBranches(session);
    // Remaining is collected minus removed, e.g. 10 collected and 3 removed gives 7.
    return new FilterResult(removedTopLevel, allTopLevel.size() - removedTopLevel, removedErrors, toRemove);
  }

  /**
   * Returns true for a transaction or a node with a transaction somewhere below it.
   * Non-transaction children without one are detached.
   */
  private static boolean pruneEmptyBranches(ModelNode2 node) {
    if (node instanceof TransactionRecord) {
      return true;
    }
    boolean hasLiveDescendant = false;
    // Iterates over a copy so that detaching a child does not disturb the loop.
    for (ModelNode2 child : new ArrayList<ModelNode2>(node.getChildren())) {
      boolean childHasLive = pruneEmptyBranches(child);
      if (!childHasLive && !(child instanceof TransactionRecord)) {
        child.detach();
      } else if (childHasLive) {
        hasLiveDescendant = true;
      }
    }
    return hasLiveDescendant;
  }

  private static Pattern compilePattern(String glob) {
    // Full-string glob match that ignores case, since matchesAny uses matches().
    return Pattern.compile(RegexUtils.globToRegex(glob), Pattern.CASE_INSENSITIVE);
  }

  private static boolean matchesAny(List<Pattern> patterns, String value) {
    for (Pattern pattern : patterns) {
      if (pattern.matcher(value).matches()) {
        return true;
      }
    }
    return false;
  }

}
