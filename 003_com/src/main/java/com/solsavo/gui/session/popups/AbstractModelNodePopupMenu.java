/*
 * Context menu for one or more selected model nodes. Each time show is called, the menu clears
 * itself, lets the subclass fill it through prepare, removes any trailing separators and opens
 * only if items remain. Subclasses build the menu from the protected add helpers: focus on hosts,
 * sorting and expand or collapse, ignore, clear, SSL proxying, and tool entries. Each helper adds
 * its own items, and most of them act on the single Location that the subclass returns from
 * toLocation.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.CharlesContext;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.gui.actions.CollapsePathAction;
import com.solsavo.gui.actions.ExpandPathAction;
import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.session.SessionConfiguration;
import com.solsavo.gui.session.actions.ClearAction;
import com.solsavo.gui.session.actions.ClearOthersAction;
import com.solsavo.gui.session.actions.ClearOthersSequenceAction;
import com.solsavo.gui.session.tables.TransactionSearchFilter;
import com.solsavo.gui.session.trees.SessionTree;
import com.solsavo.gui.session.trees.SessionTreeModel2;
import com.solsavo.gui.session.trees.SessionTreePanel;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelNodeComparators;
import com.solsavo.ssl.SslLocationSelector;
import com.solsavo.tools.spi.LocationSelectingTool;
import com.solsavo.tools.spi.LocationUsingTool;
import com.solsavo.tools.spi.lib.CharlesTool;
import com.xk72.common.net.Location;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractModelNodePopupMenu extends JPopupMenu {
   /**
    * The selected nodes; the single-node constructor wraps its node in a one-element array.
    */
   @NonNull
   protected ModelNode2 @NonNull [] nodes;
   /**
    * May be null; addReorder and addClearOthers then add nothing.
    */
   protected NavigatorBase<?> navigator;
   /**
    * May be null, in which case addFocus adds nothing.
    */
   final SessionConfiguration focusManager;
   protected final AdvancedFindDialog findDialog;

   public AbstractModelNodePopupMenu(@NonNull ModelNode2 modelnode2, NavigatorBase<?> navigatorbase, SessionConfiguration sessionconfiguration, AdvancedFindDialog findDialog) {
      this(new ModelNode2[]{modelnode2}, navigatorbase, sessionconfiguration, findDialog);
   }

   public AbstractModelNodePopupMenu(@NonNull ModelNode2 @NonNull [] modelnode2s, NavigatorBase<?> navigatorbase, SessionConfiguration sessionconfiguration, AdvancedFindDialog findDialog) {
      this.nodes = modelnode2s;
      this.navigator = navigatorbase;
      this.focusManager = sessionconfiguration;
      this.findDialog = findDialog;
   }

   /**
    * The menu is rebuilt on every call, so its items always reflect the current node state and
    * configuration.
    */
   @Override
   public void show(Component component, int i, int j) {
      // Clears the items from the previous showing so that prepare does not add them a second
      // time.
      if (this.getComponentCount() != 0) {
         this.removeAll();
      }

      this.prepare(component, i, j);

      // Drop trailing separators left over by prepare()
      Component component1;
      while(this.getComponentCount() > 0 && (component1 = this.getComponent(this.getComponentCount() - 1)) instanceof Separator) {
         this.remove(component1);
      }

      // A menu that ends up empty is never shown, so the user does not see a blank popup.
      if (this.getComponentCount() != 0) {
         super.show(component, i, j);
      }

   }

   /**
    * Fills the menu for this showing. It may end with separators, because show removes them
    * afterwards.
    */
   protected abstract void prepare(Component component, int x, int y);

   /**
    * Adds a "Focus" checkbox for the hosts above the selected nodes. Nothing is added, and false
    * is returned, when there is no focus manager or no selected node has a Host2 ancestor.
    */
   protected boolean addFocus() {
      if (this.focusManager != null) {
         AbstractModelNodePopupMenu abstractmodelnodepopupmenu = this;
         // A set, so several nodes under the same host produce only one entry. For example, three
         // requests under one host give a set of one.
         Set set = new HashSet();
         @NonNull ModelNode2[] nodeArray;
         int i = (nodeArray = abstractmodelnodepopupmenu.nodes).length;

         for(int index = 0; index < i; ++index) {
            ModelNode2 node = nodeArray[index];
            AbstractModelNodePopupMenu abstractmodelnodepopupmenu1 = abstractmodelnodepopupmenu;
            // Walk up to the enclosing host node, if any
            Host2 host;
            while(true) {
               if (node == null) {
                  host = null;
                  break;
               }

               // A selected Host2 counts as its own host.
               if (node instanceof Host2) {
                  host = (Host2)node;
                  break;
               }

               node = node.getParent();
            }

            Host2 hostnode1 = host;
            if (host != null) {
               set.add(hostnode1);
            }
         }

         Host2 array[];
         // The array is null only when no node had a Host2 ancestor or was a Host2 itself.
         if ((array = set.isEmpty() ? null : (Host2[])set.toArray(new Host2[set.size()])) != null) {
            boolean flag = true;
            Host2[] ahostnode = array;
            int k = array.length;

            for(i = 0; i < k; ++i) {
               Host2 hostnode = ahostnode[i];
               // The checkbox is ticked only if every collected host matches the focus
               // configuration; one host outside it leaves the box unticked.
               flag = flag && this.focusManager.matchesLocation(hostnode);
            }

            JCheckBoxMenuItem jcheckboxmenuitem;
            (jcheckboxmenuitem = new JCheckBoxMenuItem("Focus")).setSelected(flag);
            // The listener receives all collected hosts, so toggling the checkbox affects each of
            // them together.
            jcheckboxmenuitem.addItemListener(new SslProxyingToggleListener(this, array));
            this.add(jcheckboxmenuitem);
            return true;
         }
      }

      return false;
   }

   /**
    * Adds a Sort By submenu and expand and collapse items, but only when the navigator is backed
    * by a SessionTreeModel2. Returns true if it added anything.
    */
   protected boolean addReorder() {
      if (this.navigator != null && this.navigator.getSource() instanceof SessionTreeModel2) {
         JTree jtree = (JTree)this.navigator.getComponent();
         boolean flag = false;
         ModelNode2 node;
         if ((node = this.toSort()) != null) {
            SessionTreeModel2 sessiontreemodel2;
            // The comparator currently used for the node's children. It is used below to tick the
            // submenu entry that matches it.
            Comparator comparator = (sessiontreemodel2 = (SessionTreeModel2)this.navigator.getSource()).getChildComparator(node);
            JMenu jmenu1 = new JMenu("Sort By");
            ModelNodeComparators[] comparatorValues;
            int i = (comparatorValues = ModelNodeComparators.values()).length;

            for(int index = 0; index < i; ++index) {
               ModelNodeComparators modelnodecomparators = comparatorValues[index];
               JCheckBoxMenuItem jcheckboxmenuitem;
               (jcheckboxmenuitem = new JCheckBoxMenuItem(modelnodecomparators.getName())).setSelected(comparator == modelnodecomparators.getComparator());
               jcheckboxmenuitem.addItemListener(new SortToggleListener(this, sessiontreemodel2, node, modelnodecomparators));
               jmenu1.add(jcheckboxmenuitem);
            }

            this.add(jmenu1);
            flag = true;
         }

         TreePath atreepath[];
         // Expand and collapse are added only when at least one selected path has children; a
         // selection made up only of leaves gets neither item.
         if ((atreepath = jtree.getSelectionPaths()) != null && ExpandPathAction.hasNonLeaf(jtree, atreepath)) {
            this.add(new ExpandPathAction(jtree, atreepath));
            this.add(new CollapsePathAction(jtree, atreepath));
            flag = true;
         }

         // This is false when no common parent exists and no non-leaf is selected.
         return flag;
      } else {
         return false;
      }
   }

   // Common parent of all selected nodes, or null if they differ
   protected ModelNode2 toSort() {
      // An empty selection gives null. A single node gives its own parent, which is null for a
      // node that has none.
      ModelNode2 modelnode = this.nodes.length != 0 ? this.nodes[0].getParent() : null;

      // The loop starts at the second node because the first node supplied the reference parent.
      for(int i = 1; i < this.nodes.length; ++i) {
         if (this.nodes[i].getParent() != modelnode) {
            modelnode = null;
            break;
         }
      }

      return modelnode;
   }

   /**
    * The checkbox starts ticked when the location is already on the ignore list.
    */
   protected void addIgnore() {
      JCheckBoxMenuItem jcheckboxmenuitem;
      (jcheckboxmenuitem = new JCheckBoxMenuItem("Ignore")).setSelected(this.isIgnored());
      jcheckboxmenuitem.addItemListener(new IgnoreToggleListener(this));
      this.add(jcheckboxmenuitem);
   }

   protected void addClear() {
      this.add(new ClearAction(this.nodes));
   }

   /**
    * Sequence-style views get the sequence variant of clear-others. A SessionTreePanel gets the
    * plain variant. Any other navigator, including null, gets nothing.
    */
   protected void addClearOthers() {
      if (!(this.navigator instanceof TransactionSearchFilter) && !(this.navigator instanceof SessionTree)) {
         if (this.navigator instanceof SessionTreePanel) {
            this.add(new ClearOthersAction(this.nodes));
         }
      } else {
         this.add(new ClearOthersSequenceAction(this.nodes));
      }

   }

   /**
    * Returns the location that the location-based helpers act on; it may be null.
    */
   protected abstract Location toLocation();

   /**
    * A null location gives an empty list, so isIgnored then returns false.
    */
   protected Collection<Location> toLocations() {
      Location location;
      return (location = this.toLocation()) != null ? Collections.singleton(location) : Collections.emptyList();
   }

   protected boolean isIgnored() {
      // Reads the Recording Settings ignore list. The result is true if any ignore key
      // matches, and false for an empty key.
      LocationPatternConfiguration locationpatternconfiguration = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
      // Subclasses can override getIgnoreKey, which changes which locations are checked against
      // the ignore patterns.
      Iterator iterator = this.getIgnoreKey().iterator();

      Location location;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         location = (Location)iterator.next();
      } while(!com.xk72.common.net.HostMatcher.matches(location, locationpatternconfiguration.getLocationPatterns()));

      return true;
   }

   /**
    * By default the same locations as toLocations.
    */
   protected Collection<Location> getIgnoreKey() {
      return this.toLocations();
   }

   /**
    * These wrappers all pass the result of toLocation to the tool unchanged, even when it is null.
    */
   protected boolean isSelectedLocation(LocationSelectingTool locationselectingtool) {
      return locationselectingtool.isSelectedLocation(this.toLocation());
   }

   protected void selectLocation(LocationSelectingTool locationselectingtool) {
      locationselectingtool.selectLocation(this.toLocation());
   }

   protected void deselectLocation(LocationSelectingTool locationselectingtool) {
      locationselectingtool.deselectLocation(this.toLocation());
   }

   protected void useLocation(LocationUsingTool locationusingtool) {
      locationusingtool.useLocation(this.toLocation());
   }

   protected boolean isUsingLocation(LocationUsingTool locationusingtool) {
      return locationusingtool.isUsingLocation(this.toLocation());
   }

   /**
    * Adds one checkbox for each tool that selects locations, in the order getAllTools returns
    * them. Each box starts in the tool's current selection state for this location.
    */
   protected void addSelectingTools() {
      for (CharlesTool charlestool : CharlesContext.getInstance().getAllTools()) {
         if (charlestool instanceof LocationSelectingTool) {
            LocationSelectingTool locationselectingtool = (LocationSelectingTool)charlestool;
            JCheckBoxMenuItem jcheckboxmenuitem;
            (jcheckboxmenuitem = new JCheckBoxMenuItem(locationselectingtool.getName())).setSelected(this.isSelectedLocation(locationselectingtool));
            jcheckboxmenuitem.addItemListener(new LocationSelectingListener(this, locationselectingtool));
            this.add(jcheckboxmenuitem);
         }
      }
   }

   /**
    * Adds two items only when there is at least one node: a disabled item that shows the current
    * SSL proxying state, and an item that toggles it.
    */
   protected void addSSLProxyingSelector() {
      if (this.nodes.length > 0) {
         Location location = this.toLocation();
         SslLocationSelector sslsupport;
         boolean flag = (sslsupport = new SslLocationSelector()).isSelectedLocation(location);
         JMenuItem jmenuitem;
         (jmenuitem = new JMenuItem(flag ? "SSL Proxying: Enabled" : "SSL Proxying: Disabled")).setEnabled(false);
         this.add(jmenuitem);
         JMenuItem jmenuitem1;
         (jmenuitem1 = new JMenuItem(flag ? "Disable SSL Proxying" : "Enable SSL Proxying")).addActionListener(new SslProxyingItemListener(this, sslsupport, location, jmenuitem1, jmenuitem));
         this.add(jmenuitem1);
         // The toggle item is enabled only when the proxy configuration has SSL decryption turned
         // on; otherwise it is visible but greyed out.
         jmenuitem1.setEnabled(CharlesContext.getInstance().getConfiguration().getProxyConfiguration().isDecryptSSL());
      }
   }

   protected void addUsingTools() {
      for (CharlesTool charlestool : CharlesContext.getInstance().getAllTools()) {
         if (charlestool instanceof LocationUsingTool) {
            LocationUsingTool locationusingtool = (LocationUsingTool)charlestool;
            this.addLocationUsingTool(locationusingtool);
         }
      }
   }

   /**
    * The tool's name is followed by an ellipsis, and the checkbox is ticked while the tool uses
    * this location.
    */
   protected void addLocationUsingTool(LocationUsingTool locationusingtool) {
      JCheckBoxMenuItem jcheckboxmenuitem;
      (jcheckboxmenuitem = new JCheckBoxMenuItem(locationusingtool.getName() + "…")).setSelected(this.isUsingLocation(locationusingtool));
      jcheckboxmenuitem.addItemListener(new UsingToolListener(this, locationusingtool));
      this.add(jcheckboxmenuitem);
   }
}
