/*
 * Represents one path segment below a Host2 root, which is found by walking up the parents, so a
 * chain of segments spells a URL path. Children are looked up by name and created on demand.
 * Removing a node's last child prunes that now-empty segment from its parent.
 */
package com.solsavo.model;

import com.xk72.common.net.Location;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jdt.annotation.NonNull;

public class PathNode extends ModelNode2 {
   private String name;

   @Override
   public void accept(ModelVisitor visitor) {
      visitor.visit(this);
   }

   /**
    * Scans the children in order and matches only PathNode children, comparing names with equals.
    * If none matches, a new node is added through addChild, which fires the usual events.
    */
   public synchronized final PathNode getOrAddChild(String name) {
      if (children != null) {
         for (ModelNode2 child : children) {
            if ((child instanceof PathNode) && ((PathNode)child).name.equals(name)) {
               return (PathNode)child;
            }
         }
      }
      PathNode node = new PathNode();
      node.setName(name);
      addChild(node);
      return node;
   }

   public final Host2 getRoot() {
      PathNode node = this;
      // Stops at the first Host2 in the chain, which is this node if it is one, and returns null
      // if the chain ends without one.
      while (!(node instanceof Host2) && node != null) {
         node = (PathNode)node.getParent();
      }
      return (Host2)node;
   }

   /**
    * Example: in Host2 → a → b, node b yields "b/", then a makes it "a/b/", and the leading slash
    * gives "/a/b/". Without a Host2 root, the walk goes to the top of the chain.
    */
   public final String getPath() {
      final StringBuilder sb = new StringBuilder();
      PathNode node = this;
      while (!(node instanceof Host2) && node != null) {
         sb.insert(0, '/');
         sb.insert(0, node.getName());
         node = (PathNode)node.getParent();
      }
      sb.insert(0, '/');
      return sb.toString();
   }

   @Override
   public final boolean removeChild(@NonNull ModelNode2 node) {
      final boolean result;
      // Once a removal leaves the node empty, it detaches itself, and the pruning climbs through
      // ancestors that become empty too. As a result, removeAllChildren on a PathNode also
      // detaches the node itself.
      if ((result = super.removeChild(node)) && isLeaf()) {
         detach();
      }
      return result;
   }

   @Override
   public String toString() {
      return name;
   }

   public URL getUrl() throws MalformedURLException {
      Host2 root;
      if ((root = getRoot()) != null) {
         final URL rootUrl;
         if ((rootUrl = root.getUrl()) != null) {
            // Resolves the absolute path against the root URL; the result is null when there is no
            // root or no root URL.
            return new URL(rootUrl, getPath());
         }
         return null;
      }
      return null;
   }

   @Override
   public Location getLocation() {
      Host2 root;
      if ((root = getRoot()) != null) {
         return new Location(root.getScheme(), root.getHost(), root.getResolvedPort(), getPath() + '*');
      }
      return null;
   }

   public final String getName() {
      return name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   // The names under which the callers in the other parts reach the members above.

   public final PathNode getOrCreateChild(String name) {
      return getOrAddChild(name);
   }

   public final Host2 findHost() {
      return getRoot();
   }

   public final Host2 findHostNode() {
      return getRoot();
   }

   public final void setPathName(String name) {
      setName(name);
   }
}
