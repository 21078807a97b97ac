package com.solsavo.tools.rewrite;

import com.solsavo.Strings_;
import com.solsavo.config.ToolSettings;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.i18n.Localization;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.tools.AbstractFilterTool;
import com.solsavo.tools.CharlesToolFilter;
import com.solsavo.tools.lib.ToolSettingsPanelAction;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RewriteTool extends AbstractFilterTool {
    @Generated
    static final Logger log = LoggerFactory.getLogger("com.solsavo.tools.rewrite.RewriteTool");

    public RewriteTool() {
        super(Localization.getString(Strings_.TOOLS_REWRITE_NAME));
    }

    @Override
    protected final String getShortName() {
        return "Rewrite";
    }

    @Override
    public Action getAction() {
        if (this.action == null) {
            this.action = new ToolSettingsPanelAction(this, true);
        }
        return this.action;
    }

    @Override
    public KeyStroke getAccelerator() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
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
    public @NonNull Class<? extends ToolSettings> getConfigurationClass() {
        return RewriteToolSettings.class;
    }

    @Override
    protected final CharlesToolFilter createFilter() {
        return new RewriteFilter(this.getName());
    }

    static JFileChooser createFileChooser() {
        JFileChooser chooser = FileChooserUtil.getFileChooser();
        ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.addExtension("xml");
        filter.setDescription("Rewrite Set XML Files");
        chooser.addChoosableFileFilter(filter);

        return chooser;
    }

    private @Nullable RewriteExport importRewriteSets(@NonNull File file) {
        try {
            return (RewriteExport) com.xk72.util.XmlSerializer.read(file);
        } catch (Exception e) {
            log.warn("Failed to import rewrite sets: {}", file, e);
            notifier.error("Rewrite Tool", "Failed to import rewrite sets from “" + file.getName() + "”: " + e.getMessage());
        }

        return null;
    }

    final boolean exportRewriteSets(@NonNull RewriteExport rewriteExport, @NonNull File file) {
        try {
            com.xk72.util.XmlSerializer.write(file, rewriteExport);

            return true;
        } catch (Exception e) {
            log.warn("Failed to export rewrite sets: {}", file, e);
            notifier.error("Rewrite Tool", "Failed to export rewrite sets to “" + file.getName() + "”: " + e.getMessage());
        }

        return false;
    }
}
