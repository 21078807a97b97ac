package com.solsavo.tools.rewrite;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.i18n.BundleUtils;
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

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.xk72.util.XmlFiles;

public class RewriteTool extends AbstractFilterTool {
	static final Logger log = LoggerFactory.getLogger("com.solsavo.tools.rewrite.RewriteTool");

	public RewriteTool() {
		super(BundleUtils.getString(Strings_.TOOLS_REWRITE_NAME));
	}

	@Override
	public Action getAction() {
		// Created on first use and reused after that.
		if (settingsAction == null) {
			settingsAction = new ToolSettingsPanelAction(this, true);
		}
		return settingsAction;
	}

	@Override
	public KeyStroke getAccelerator() {
		// Platform menu key plus Alt plus R, which is Cmd-Alt-R on macOS and Ctrl-Alt-R elsewhere.
		return KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		// Each call builds a new panel.
		return new RewriteTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
		return RewriteConfiguration.class;
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new RewriteFilter(getName());
	}

	static JFileChooser createRewriteSetFileChooser() {
		final JFileChooser fc = FileChooserUtil.getChooser();
		final ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("xml");
		// Adds a filter for .xml files to the chooser that FileChooserUtil returns.
		filter.setDescription("Rewrite Set XML Files");
		fc.addChoosableFileFilter(filter);
		return fc;
	}

	/**
	 * Returns null on any failure, after logging it and showing an error, so callers must check
	 * for null. The cast is inside the try, so a file holding some other type also counts as a
	 * failure.
	 */
	final @Nullable RewriteExport importRewriteSets(@NonNull File file) {
		try {
			return (RewriteExport) XmlFiles.readXml(file);
		} catch (final Exception e) {
			log.warn("Failed to import rewrite sets: {}", file, e);
			context.error("Rewrite Tool", "Failed to import rewrite sets from “" + file.getName() + "”: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns false on failure; the user has already been shown the error.
	 */
	final boolean exportRewriteSets(@NonNull RewriteExport export, @NonNull File file) {
		try {
			XmlFiles.writeXml(file, export);
			return true;
		} catch (final Exception e) {
			log.warn("Failed to export rewrite sets: {}", file, e);
			context.error("Rewrite Tool", "Failed to export rewrite sets to “" + file.getName() + "”: " + e.getMessage());
		}
		return false;
	}
}
