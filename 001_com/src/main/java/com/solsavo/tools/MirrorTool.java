/*
 * Provides the Mirror tool, which builds a MirrorFilter and can be activated only once a save path
 * is configured. Its settings panel adds a "Save to:" row with a text field and a chooser button
 * after the mode panel. preSave checks the path before anything is stored. updateConfiguration and
 * applyConfiguration move the path between the text field and MirrorConfiguration.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.gui.AbstractSelectedHostsToolSettingsPanel;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lombok.extern.slf4j.Slf4j;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public class MirrorTool extends AbstractFilterTool {

	public MirrorTool() {
		super(BundleUtils.getString(Strings_.TOOLS_MIRROR_NAME));
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new MirrorFilter(this);
	}

	@Override
	public boolean isActivatable() {
		final MirrorConfiguration c = (MirrorConfiguration) getConfiguration();
		// Only null blocks activation; an empty string counts as a path, so a saved "" still
		// returns true.
		if (c.getSavePath() == null) {
			return false;
		}
		return true;
	}

	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
		return MirrorConfiguration.class;
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	static class MySettingsPanel extends AbstractSelectedHostsToolSettingsPanel<MirrorConfiguration> {

		final MirrorTool tool;
		JTextField tfPath;

		MySettingsPanel(final MirrorTool tool, final String title) {
			super(title, BundleUtils.getString(Strings_.TOOLS_MIRROR_BLURB));

			this.tool = tool;
			setHelp(BundleUtils.getString(Strings_.TOOLS_MIRROR_HELP));

			init();
		}

		@Override
		protected @NonNull MirrorConfiguration getConfiguration() {
			return (MirrorConfiguration) tool.getConfiguration();
		}

		@Override
		protected @NonNull MirrorConfiguration newConfiguration() {
			return new MirrorConfiguration();
		}

		@Override
		public boolean preSave() throws SettingsException {
			// The checks run only while the mode is enabled, so a disabled tool can be saved with
			// any path. Each failure stops the save with a message, tested in order: empty,
			// missing, not a directory.
			if (pMode.isEnabled()) {
				final String pathText = tfPath.getText();
				if (pathText == null || pathText.length() == 0) {
					throw new SettingsException(null, "Please choose a directory to save to before enabling the Mirror tool.");
				} else {
					final File path = new File(pathText);
					if (!path.exists()) {
						throw new SettingsException(null, "The chosen save directory does not exist.");
					}
					if (!path.isDirectory()) {
						throw new SettingsException(null, "The chosen save directory exists but is not a directory.");
					}
				}
			}
			return super.preSave();
		}

		@Override
		protected void afterModePanel() {
			// Three columns: the label, a growing text field, then the button; "ins 0" removes the
			// panel's insets.
			final JPanel modePanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
			modePanel.add(new JLabel("Save to:"));

			tfPath = new JTextField();
			UIUtils.styleTextField(tfPath);
			modePanel.add(tfPath);

			final JButton bChoosePath = new JButton("Choose\u2026");
			bChoosePath.addActionListener(new MirrorFolderChooserListener(this));
			modePanel.add(bChoosePath);

			// Hands the row to the inherited pMode control, as MapTool does with its table helper.
			pMode.bindComponent(modePanel);
			add(modePanel);
		}

		@Override
		protected void configurationUpdated() {
			tool.update();
		}

		/**
		 * tfPath exists only after afterModePanel has run; its text is stored unchecked, including
		 * an empty string.
		 */
		@Override
		protected void updateConfiguration(@NonNull final MirrorConfiguration c) {
			super.updateConfiguration(c);
			c.setSavePath(tfPath.getText());
		}

		@Override
		protected void applyConfiguration(@NonNull final MirrorConfiguration c) {
			super.applyConfiguration(c);
			tfPath.setText(c.getSavePath());
		}

	}
}
