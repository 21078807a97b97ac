/*
 * Defines the DNS spoofing tool. Its name comes from the resource bundle. It supplies a keyboard
 * shortcut, a new settings panel on each request and DnsSpoofingConfiguration as its configuration
 * type. It also creates a DNSSpoofingFilter bound to this tool instance.
 */
package com.solsavo.tools;

import com.solsavo.PlatformManager;
import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.i18n.BundleUtils;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class DNSSpoofingTool extends AbstractFilterTool {

    public DNSSpoofingTool() {
        super(BundleUtils.getString(Strings_.TOOLS_DNSSPOOFING_NAME));
    }

    @Override
    public KeyStroke getAccelerator() {
        // On macOS the shortcut is the menu key plus Alt plus Shift plus D. On other platforms it
        // is the menu key plus Alt plus D.
        if (PlatformManager.isMac()) {
            return KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        } else {
            return KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
        }
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        // A new panel is built on every call, titled with the tool's name.
        return new DNSSpoofingTool$MySettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    @Override
    public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
        return DnsSpoofingConfiguration.class;
    }

    @Override
    protected final CharlesToolFilter createFilter() {
        return new DNSSpoofingFilter(this);
    }
}
