/*
 * Location-selecting tool whose settings are kept in a BlacklistToolConfiguration. It is edited
 * through its own settings panel and enforced through a WhitelistFilter.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;

import org.eclipse.jdt.annotation.NonNull;

public class WhitelistTool extends AbstractLocationSelectingTool {
  public WhitelistTool() {
    super(BundleUtils.getString(Strings_.TOOLS_WHITELIST_NAME));
  }

  @Override
  public SettingsPanel getSettingsPanel() {
    // A new panel is built on every call, bound to this tool and its name.
    return new WhitelistTool$MySettingsPanel(this, getName());
  }

  @Override
  public boolean hasSettingsPanel() {
    return true;
  }

  @Override
  public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
    return BlacklistToolConfiguration.class;
  }

  @Override
  protected final boolean isConfigEnabled(EnabledToolConfiguration config) {
    // The tool counts as enabled exactly when the configuration's tool-enabled flag is set.
    return config.isToolEnabled();
  } 

  @Override
  protected final CharlesToolFilter createFilter() {
    // A new filter bound to this tool is returned on every call.
    return new WhitelistFilter(this);
  }

}
