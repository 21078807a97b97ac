/*
 * A named path segment below a Host2, so that the chain of segments up to the host spells a
 * request path. getOrCreateChild builds the chain one segment at a time. getPath, getUrl and
 * getLocation read it back by walking up the parents. When a path loses its last child, it removes
 * itself, so empty branches disappear up the tree.
 */
package com.solsavo.model;

import com.xk72.common.net.Location;

import java.net.MalformedURLException;
import java.net.URL;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;

public class Path2 extends ModelNode2 {
  
  @Getter @Setter private String name;
  
  @Override
  public void accept(final ModelVisitor visitor) {
    visitor.visitPath(this);
  }
  
  /**
   * Returns the existing child with an equal name, or adds a new one, which fires the usual
   * child-added events.
   */
  public final synchronized Path2 getOrCreateChild(final String name) {
    if (children != null) {
      for (final ModelNode2 node : children) {
        if (node instanceof Path2) {
          final Path2 path = (Path2) node;
          if (path.name.equals(name)) {
            return path;
          }
        }
      }
    }
    final Path2 path = new Path2();
    path.name = name;
    addChild(path);
    return path;
  }
  
  /**
   * Returns null when no Host2 ancestor exists, and returns this node when it is itself a Host2.
   */
  public final Host2 findHost() {
    Path2 root = this;
    while (!(root instanceof Host2) && (root != null)) {
      root = (Path2) root.getParent();
    }
    return (Host2) root;
  }
  
  public final String getPath() {
    final StringBuffer buffer = new StringBuffer();
    Path2 root = this;
    // For host → "a" → "b", calling this on b builds "b/", then "a/b/", stops at the host and
    // prepends a slash, giving "/a/b/". Called on a Host2, it gives "/".
    while (!(root instanceof Host2) && (root != null)) {
      buffer.insert(0, '/');
      buffer.insert(0, root.name);
      root = (Path2) root.getParent();
    }
    buffer.insert(0, '/');
    return buffer.toString();
  }
  
  @Override
  public final boolean removeChild(final @NonNull ModelNode2 node) {
    final boolean removed = super.removeChild(node);
    // The self-removal can cascade: the parent may become a leaf and remove itself too. Host2
    // inherits this final method, so a host also goes once its last path is removed.
    if (removed && isLeaf()) {
      remove();
    }
    return removed;
  }
  
  @Override
  public String toString() {
    return name;
  }
  
  public URL getUrl() throws MalformedURLException {
    final Path2 root = findHost();
    if (root != null) {
      final URL rootUrl = root.getUrl();
      if (rootUrl != null) {
        // Resolves the path string against the host's URL.
        return new URL(rootUrl, getPath());
      } else {
        return null;
      }
    } else {
      return null;
    }
  }
  
  @Override
  public Location getLocation() {
    final Host2 host = findHost();
    if (host != null) {
      return new Location(host.getScheme(), host.getHost(), host.getLocationPort(), getPath() + "*");
    } else {
      return null;
    }
  }
  
}
