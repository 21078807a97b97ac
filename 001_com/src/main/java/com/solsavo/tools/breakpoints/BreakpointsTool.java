/*
 * Provides the breakpoint filter, the settings panel and the BreakpointsConfiguration class that
 * holds the stored rules. selectLocation, deselectLocation and isSelectedLocation treat the rule
 * list as a set of locations checked through HostMatcher. Each change is followed by update() and
 * a saved config. showBreakpointLater hands a breakpoint to the Swing event thread for display.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.tools.breakpoints.IBreakpointsTool;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.AbstractFilterTool;
import com.solsavo.tools.CharlesToolFilter;
import com.solsavo.tools.spi.LocationSelectingTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.HostMatcher;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class BreakpointsTool extends AbstractFilterTool implements IBreakpointsTool, LocationSelectingTool {

   /**
    * Window that lists breakpoints; nothing in this class assigns it.
    */
   BreakpointsFrame frame;

   public BreakpointsTool() {
      super(BundleUtils.getString(Strings_.TOOLS_BREAKPOINTS_NAME));
   }

   @Override
   protected final CharlesToolFilter createFilter() {
      return new BreakpointFilter(this);
   }

   @Override
   public SettingsPanel getSettingsPanel() {
      return new MySettingsPanel(this, this.getName());
   }

   @Override
   public boolean hasSettingsPanel() {
      return true;
   }

   @Override
   public String getSettingsPanelActionName() {
      return BundleUtils.getString(Strings_.TOOLS_BREAKPOINTS_ACTION);
   }

   @Override
   public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
      return BreakpointsConfiguration.class;
   }

   @Override
   public KeyStroke getAccelerator() {
      // The shortcut is the platform menu key plus Shift plus K.
      return KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK);
   }

   @Override
   public boolean selectLocation(Location location) {
      // The cast depends on getConfigurationClass naming BreakpointsConfiguration.
      BreakpointsConfiguration configuration = (BreakpointsConfiguration)this.getConfiguration();
      List<BreakpointRule> breakpoints = configuration.getBreakpoints();
      boolean result = false;
      // If some rule already matches the location, nothing is added and false comes back without
      // an update or save. Otherwise a new rule for the location is appended.
      if (!HostMatcher.matches(location, breakpoints)) {
         breakpoints.add(new BreakpointRule(location));
         result = true;
      }

      if (result) {
         this.update();
         this.context.saveConfig();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean deselectLocation(Location location) {
      BreakpointsConfiguration configuration = (BreakpointsConfiguration)this.getConfiguration();
      List<BreakpointRule> breakpoints = configuration.getBreakpoints();
      LocationMatch match;
      // Only the one rule that findMatch returns is removed. Update and save run even when nothing
      // matched, and the method returns true in both cases.
      if ((match = HostMatcher.findMatch(location, breakpoints)) != null) {
         breakpoints.remove(match);
      }

      this.update();
      this.context.saveConfig();
      return true;
   }

   @Override
   public boolean isSelectedLocation(Location location) {
      BreakpointsConfiguration configuration = (BreakpointsConfiguration)this.getConfiguration();
      return HostMatcher.matches(location, configuration.getBreakpoints());
   }

   /**
    * Runs ShowBreakpointTask on the event thread, so callers on other threads can hand over a
    * breakpoint for display.
    */
   final synchronized void showBreakpointLater(Breakpoint breakpoint) {
      UIUtils.runOnEventThread(new ShowBreakpointTask(this, breakpoint));
   }
}
